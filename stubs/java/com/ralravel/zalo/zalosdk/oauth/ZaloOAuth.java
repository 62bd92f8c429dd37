// Stand-in for the Zalo sign-in SDK (not rebuilt). A sign-in gives this device a user id per channel
// and a fresh oauth code; the profile answers that user's display name, or an error once signed out.
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class ZaloOAuth {
    public static final ZaloOAuth Instance = new ZaloOAuth();

    public interface AppUserDataCallback {
        void onResult(int errorCode, String message);
    }

    public interface ZaloOpenAPICallback {
        void onResult(JSONObject json);
    }

    public interface ValidateOAuthCodeCallback {
        void onValidateComplete(boolean isValidated, int errorCode, long userId, String oauthCode);
    }

    private long userId;
    private String channel;

    void signIn(Context context, String channel, OAuthCompleteListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.userId = Math.abs(UUID.nameUUIDFromBytes((androidId + channel).getBytes()).getMostSignificantBits() % 1000000000L);
        this.channel = channel;
        String facebookToken = channel.equals("FACEBOOK") ? UUID.randomUUID().toString() : null;
        listener.onGetOAuthComplete(new OauthResponse(userId, UUID.randomUUID().toString(), channel, facebookToken,
                facebookToken == null ? 0 : System.currentTimeMillis() + 3600000L));
    }

    public void authenticate(Activity activity, OAuthCompleteListener listener) {
        if (channel != null) {
            signIn(activity, channel, listener);
        }
    }

    public void unauthenticate() {
        if (channel == null) {
            throw new InitializedException("not signed in");
        }
        channel = null;
    }

    public void getProfile(Context context, ZaloOpenAPICallback callback) {
        try {
            callback.onResult(channel == null ? new JSONObject().put("error", "not signed in") : new JSONObject().put("result",
                    new JSONObject().put("id", userId).put("displayName", channel + " user " + userId)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void submitAppUserData(String userId, String channel, String data1, String data2, AppUserDataCallback callback) {
        callback.onResult(0, "");
    }

    public String getVersion() {
        return "stand-in";
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
