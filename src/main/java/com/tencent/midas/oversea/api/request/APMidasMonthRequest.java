/*
 * Sets mType to "unimonth" but mOldType to "month", while the game and goods requests use one name
 * for both.
 */
package com.tencent.midas.oversea.api.request;

/** Buys a monthly service. */
public class APMidasMonthRequest extends APMidasBaseRequest {
    public String serviceCode = "";

    public APMidasMonthRequest() {
        mType = "unimonth";
        mOldType = "month";
    }
}
