/*
 * Holds what the constructor is given. Subclasses may write the protected fields; other code can
 * only read them through the getters.
 */
package com.tencent.midas.oversea.network.http;

/** A Midas server answer: its request key, result code and message. */
public class APBaseHttpAns {
    protected String httpReqKey = "";
    protected int resultCode;
    protected String resultMessage = "";

    /**
     * Stores its arguments as given, null included, in place of the empty defaults.
     */
    public APBaseHttpAns(String httpReqKey, int resultCode, String resultMessage) {
        this.httpReqKey = httpReqKey;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public String getHttpReqKey() {
        return httpReqKey;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
