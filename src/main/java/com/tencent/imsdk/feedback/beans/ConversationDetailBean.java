/*
 * One message of a feedback conversation. It is built directly or from server JSON, and
 * Serializable so it can be put into Intents or Bundles.
 */
package com.tencent.imsdk.feedback.beans;

import org.json.JSONObject;

import java.io.Serializable;

/** One message of a conversation. */
public class ConversationDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sAuthor;
    public String sContent;
    public String sLateUpdateDate;

    public ConversationDetailBean() {
    }

    public ConversationDetailBean(String author, String content, String date) {
        sAuthor = author;
        sContent = content;
        sLateUpdateDate = date;
    }

    /**
     * Reads the server's dtLastUpdate into sLateUpdateDate. Missing keys become empty strings.
     */
    public ConversationDetailBean(JSONObject json) {
        this(json.optString("sAuthor"), json.optString("sContent"), json.optString("dtLastUpdate"));
    }

    @Override
    public String toString() {
        // Gives, for example, "Alice [date] hi".
        return sAuthor + " [" + sLateUpdateDate + "] " + sContent;
    }
}
