// Stand-in for the Zalo sign-in SDK (not rebuilt): the result of a sign-in.
package com.ralravel.zalo.zalosdk.oauth;

public class OauthResponse {
    private final long uId;
    private final String oauthCode;
    private final String channel;
    private final String facebookAccessToken;
    private final long facebookExpireTime;

    public OauthResponse(long uId, String oauthCode, String channel, String facebookAccessToken, long facebookExpireTime) {
        this.uId = uId;
        this.oauthCode = oauthCode;
        this.channel = channel;
        this.facebookAccessToken = facebookAccessToken;
        this.facebookExpireTime = facebookExpireTime;
    }

    public long getuId() {
        return uId;
    }

    public String getOauthCode() {
        return oauthCode;
    }

    public String getChannel() {
        return channel;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public long getFacebookExpireTime() {
        return facebookExpireTime;
    }
}
