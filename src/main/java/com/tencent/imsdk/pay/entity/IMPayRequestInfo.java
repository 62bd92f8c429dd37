/*
 * A plain holder for a pay request's fields. Each string starts empty rather than null, so a
 * plug-in reading an unset field gets "".
 */
package com.tencent.imsdk.pay.entity;

/** What the game asks a pay plug-in for. */
public class IMPayRequestInfo {
    public String appId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String resId = "";
    public String pf = "";
    public String pfKey = "";
    public String country = "";
    public String currencyType = "";
    public String productID = "";
    public String extend = "";
}
