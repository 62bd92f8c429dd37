// Stand-in for the Facebook SDK (sign-in service, not rebuilt). The login's activity result comes
// back here: RESULT_OK makes a current token with the requested permissions and calls onSuccess, a
// result with an "error" extra calls onError, anything else onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (data != null && data.hasExtra("error")) {
            loginCallback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK) {
            String userId = data != null && data.hasExtra("user_id") ? data.getStringExtra("user_id") : "fb-user";
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId,
                    new HashSet<String>(LoginManager.getInstance().getRequestedPermissions()),
                    new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
