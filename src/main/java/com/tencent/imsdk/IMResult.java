package com.tencent.imsdk;

/** The outcome of an IMSDK call that returns no data. */
public class IMResult {
    public int retCode;
    public String retMsg;

    public IMResult(int retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }
}
