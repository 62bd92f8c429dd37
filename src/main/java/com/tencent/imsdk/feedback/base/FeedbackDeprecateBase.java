package com.tencent.imsdk.feedback.base;

/** The legacy feedback call. */
public abstract class FeedbackDeprecateBase {
    public abstract void send(String feedbackContent);
}
