package com.tencent.midas.oversea.api.request;

/** Subscribes to a monthly service. */
public class APMidasSubscribeRequest extends APMidasMonthRequest {
    public APMidasSubscribeRequest() {
        mOldType = "subscribe";
    }
}
