/*
 * Parses the addFeedback JSON answer. data is filled only when the answer holds a "data" object.
 */
package com.tencent.imsdk.feedback.beans;

import org.json.JSONException;
import org.json.JSONObject;

/** The addFeedback answer: a code, and the conversation's id on success. */
public class IMAddFeedbackRetBaseBean {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public int conversationId;
    }

    public IMAddFeedbackRetBaseBean(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // getInt throws JSONException when "code" is missing or not numeric, so a malformed answer
        // fails construction.
        code = object.getInt("code");
        msg = object.optString("msg");
        JSONObject dataObject = object.optJSONObject("data");
        if (dataObject != null) {
            data = new Data();
            // A "data" object without iConversationId also throws.
            data.conversationId = dataObject.getInt("iConversationId");
        }
    }

    public String toUnityString() {
        // Without data the conversationId part stays empty, for example
        // "code=1&msg=ok&conversationId=".
        return "code=" + code + "&msg=" + msg + "&conversationId=" + (data == null ? "" : data.conversationId);
    }
}
