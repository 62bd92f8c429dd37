/*
 * The base for each login channel. Subclasses use the currentContext, httpClient and loginResult
 * set up here, and call the sign-in server at the URL constants. initialize may run again with a
 * new context: it replaces currentContext and reruns IMConfig.initialize, but keeps the first
 * IMHttpClient. login is the permission-free form, passing an empty list with needGuid set to
 * true.
 */
package com.tencent.imsdk.sns.base;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A login channel. The sign-in server's addresses are host names that the hosts file of the
 * stubs maps to this machine.
 */
public abstract class IMLoginBase {
    protected static final String GUID_LOGIN_URL = "http://imsdk-auth.example/auth/login";
    protected static final String GUID_LOGOUT_URL = "http://imsdk-auth.example/auth/logout";
    protected static final String GUID_BIND_URL = "http://imsdk-auth.example/auth/bind";

    protected Context currentContext;
    protected IMLoginResult loginResult;
    protected IMHttpClient httpClient;

    public boolean initialize(Context context) {
        currentContext = context;
        IMConfig.initialize(context);
        if (httpClient == null) {
            httpClient = new IMHttpClient();
        }
        // Returns true in every case here; subclasses may override this.
        return true;
    }

    public void login(IMCallback<IMLoginResult> callback) {
        loginWithPermission(new ArrayList<String>(), callback, true);
    }

    public abstract String getChannel();

    public abstract int getChannelId();

    public abstract void loginWithPermission(List<String> permissionList, IMCallback<IMLoginResult> callback, boolean needGuid);

    public abstract void quickLogin(IMCallback<IMLoginResult> callback);

    public abstract void logout();

    public abstract boolean isLogin();

    public abstract IMLoginResult getLoginResult();

    public abstract void setLoginResult(IMLoginResult result);

    public abstract void bindChannel(IMLoginResult sourceLoginResult, IMCallback<IMLoginResult> callback);
}
