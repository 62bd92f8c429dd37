// Stand-in for the Facebook SDK (sign-in service, not rebuilt). A login starts the Facebook login
// activity for result from the given activity; its result goes to CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xfb;
    public static final String LOGIN_ACTION = "com.facebook.stand_in.LOGIN";
    private static final LoginManager instance = new LoginManager();
    private final List<String> requestedPermissions = new ArrayList<String>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    /**
     * No permission check here: the Facebook SDK throws FacebookException for a publish permission
     * in a read login, or a read one in a publish login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, "read");
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, "publish");
    }

    private void logIn(Activity activity, Collection<String> permissions, String kind) {
        if (permissions == null) {
            permissions = new ArrayList<String>();
        }
        requestedPermissions.clear();
        requestedPermissions.addAll(permissions);
        activity.startActivityForResult(new Intent(LOGIN_ACTION).putExtra("kind", kind)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), LOGIN_REQUEST_CODE);
    }

    public List<String> getRequestedPermissions() {
        return requestedPermissions;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
