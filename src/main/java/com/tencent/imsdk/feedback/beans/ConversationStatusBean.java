/*
 * Holds one conversation's summary. Status and last update change as replies arrive, and the
 * unread count is set apart from construction.
 */
package com.tencent.imsdk.feedback.beans;

import java.io.Serializable;

/** A conversation's state: 0 closed, 1 unread reply, 2 open. */
public class ConversationStatusBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int conversationId;
    private int status;
    private String title;
    private String lastUpdate;
    private int feedbackCategoryId;
    /**
     * Not set by the constructor, so it is 0 until setUnreadMessageCount is called.
     */
    private int unreadMessageCount;

    public ConversationStatusBean(int conversationId, int status, String title, String lastUpdate, int feedbackCategoryId) {
        this.conversationId = conversationId;
        this.status = status;
        this.title = title;
        this.lastUpdate = lastUpdate;
        this.feedbackCategoryId = feedbackCategoryId;
    }

    /**
     * Returns conversationId despite the method's spelling.
     */
    public int getConversiontId() {
        return conversationId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Callers change status as the conversation changes, for example to mark a reply as read.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * The category chosen when the feedback was filed.
     */
    public int getFeedbackCategoryId() {
        return feedbackCategoryId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    @Override
    public String toString() {
        // For logging only: every field, including the unread count.
        return "conversation " + conversationId + " status " + status + " unread " + unreadMessageCount
                + " title " + title + " last update " + lastUpdate;
    }
}
