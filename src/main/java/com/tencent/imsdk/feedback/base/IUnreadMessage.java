/*
 * Asynchronous unread-count query whose result comes through the nested listener.
 */
package com.tencent.imsdk.feedback.base;

import android.content.Context;

public interface IUnreadMessage {
    interface UnreadMessageListener {
        void getUnreadMessageCount(IMFeedbackResult result);
    }

    void getUnreadMessage(Context context, UnreadMessageListener listener);
}
