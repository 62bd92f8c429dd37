/*
 * Logs in a guest by sending the game id, channel 0 and a per-installation guest id to the sign-in
 * server, then keeps the parsed answer in memory as the login result. The guest id is a random
 * UUID saved in shared preferences on first use, so later logins send the same id. initialize from
 * IMLoginBase must run first, because getGuestId uses currentContext and the request uses
 * httpClient. All login state lives in loginResult: quickLogin, isLogin and getLoginResult read
 * it, and logout clears it.
 */
package com.tencent.imsdk.guest.login;

import android.content.SharedPreferences;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The guest channel: the sign-in server gives an openId to this installation's guest id.
 */
public class GuestLogin extends IMLoginBase {
    private static final String CHANNEL = "Guest";
    private static final int CHANNEL_ID = 0;

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    private String getGuestId() {
        SharedPreferences preferences = currentContext.getSharedPreferences("imsdk_guest", 0);
        // Null means no id has been saved yet. commit writes the new id before returning, so the
        // next call finds it.
        String guestId = preferences.getString("guest_id", null);
        if (guestId == null) {
            guestId = UUID.randomUUID().toString();
            preferences.edit().putString("guest_id", guestId).commit();
        }
        return guestId;
    }

    @Override
    public void loginWithPermission(List<String> permissionList, final IMCallback<IMLoginResult> callback, boolean needGuid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("iGameId", String.valueOf(IMConfig.getGameId()));
        params.put("iChannel", String.valueOf(CHANNEL_ID));
        params.put("sGuestId", getGuestId());
        httpClient.get(GUID_LOGIN_URL, params, new IMCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    IMLoginResult guestResult = new IMLoginResult(result);
                    // Any retCode other than SUCCESS becomes a SERVER error carrying retMsg, and
                    // loginResult keeps its previous value.
                    if (guestResult.retCode != IMErrorDef.SUCCESS) {
                        callback.onError(new IMException(IMErrorDef.SERVER, guestResult.retMsg));
                        return;
                    }
                    // The result is stored and stamped with Guest and 0 before the callback, so
                    // the callback already sees isLogin as true.
                    setLoginResult(guestResult);
                    callback.onSuccess(guestResult);
                } catch (JSONException e) {
                    callback.onError(new IMException(IMErrorDef.SERVER, "parse server return data error"));
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(IMException exception) {
                callback.onError(exception);
            }
        });
    }

    @Override
    public void quickLogin(IMCallback<IMLoginResult> callback) {
        // Answers only from memory without contacting the server, so before any login or after
        // logout it fails with QUICKLOGINDATA.
        if (loginResult == null) {
            callback.onError(new IMException(IMErrorDef.QUICKLOGINDATA, "guest not login yet"));
        } else {
            callback.onSuccess(loginResult);
        }
    }

    @Override
    public void logout() {
        // Clears only the in-memory result; the saved guest id stays, so the next login sends the
        // same id.
        loginResult = null;
    }

    @Override
    public boolean isLogin() {
        return loginResult != null;
    }

    @Override
    public IMLoginResult getLoginResult() {
        return loginResult;
    }

    @Override
    public void setLoginResult(IMLoginResult result) {
        // Overwrites whatever channel the result carried, so it always reads as Guest with id 0.
        result.channel = CHANNEL;
        result.channelId = CHANNEL_ID;
        loginResult = result;
    }

    @Override
    public void bindChannel(IMLoginResult sourceLoginResult, IMCallback<IMLoginResult> callback) {
        callback.onError(new IMException(IMErrorDef.SYSTEM, "the guest channel cannot be bound"));
    }
}
