// Stand-in for the Zalo sign-in SDK (not rebuilt): receives the outcome of a sign-in.
package com.ralravel.zalo.zalosdk.oauth;

public class OAuthCompleteListener {
    public void onGetOAuthComplete(OauthResponse response) {
        onGetOAuthComplete(response.getuId(), response.getOauthCode(), response.getChannel());
    }

    public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
    }

    public void onAuthenError(int errorCode, String message) {
    }
}
