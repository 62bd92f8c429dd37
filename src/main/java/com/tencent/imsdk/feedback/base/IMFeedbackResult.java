/*
 * The result of the unread-message query: code, message and count.
 */
package com.tencent.imsdk.feedback.base;

public class IMFeedbackResult {
    public int retCode;
    public String retMsg;
    public int count;
}
