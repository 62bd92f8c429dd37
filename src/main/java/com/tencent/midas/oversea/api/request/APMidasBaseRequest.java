/*
 * A Serializable request holder in which every field starts empty or zero. The nested ExtendInfo
 * and MpInfo are created with the request, so callers can fill them without null checks, and both
 * are Serializable too. Subclasses set mType and mOldType in their constructors.
 */
package com.tencent.midas.oversea.api.request;

import java.io.Serializable;

/** The fields of a Midas pay request; mType names its kind. */
public class APMidasBaseRequest implements Serializable {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public int resId = 0;
    public String pf = "";
    public String pfKey = "";
    public String country = "";
    public String currency_type = "";
    public String mType = "";
    public String mOldType = "";
    public ExtendInfo extendInfo = new ExtendInfo();
    public MpInfo mpInfo = new MpInfo();

    public static class ExtendInfo implements Serializable {
        public String userExtend = "";
        public String iChannel = "";
    }

    public static class MpInfo implements Serializable {
        public String payChannel = "";
        public String productid = "";
        public String extras = "";
    }
}
