/*
 * Sets both type names to "save" at construction.
 */
package com.tencent.midas.oversea.api.request;

/** Buys game currency. */
public class APMidasGameRequest extends APMidasBaseRequest {
    public APMidasGameRequest() {
        mType = "save";
        mOldType = "save";
    }
}
