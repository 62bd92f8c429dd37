/*
 * A plain result holder for a Midas payment, with the same fields as IMPayResponseInfo. Strings
 * start empty and ints at 0.
 */
package com.tencent.midas.oversea.api;

/** The outcome of a Midas payment. */
public class APMidasResponse {
    public int resultCode;
    public int resultInerCode;
    public String billno = "";
    public int realSaveNum;
    public String payChannel = "";
    public int payState;
    public int provideState;
    public String resultMsg = "";
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
}
