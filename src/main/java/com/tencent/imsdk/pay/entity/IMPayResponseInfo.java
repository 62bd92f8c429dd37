/*
 * A plain holder for a plug-in's result. Strings start empty and ints at 0, so an unset field
 * reads as "" or 0.
 */
package com.tencent.imsdk.pay.entity;

/** What a pay plug-in reports to the game. */
public class IMPayResponseInfo {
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
