/*
 * Runs Facebook login as one login channel: it drives the Facebook SDK's login, can exchange the
 * Facebook token for a guid through an HTTP request, keeps the result in the inherited loginResult
 * field and mirrors it to SQLite. loginWithPermission starts a proxy task whose onPreProxy
 * registers a FacebookCallback on the static callbackManager, whose onPostProxy starts the read or
 * publish login, and whose onActivityResult hands the result back to callbackManager so the
 * FacebookCallback fires. That callback builds the result directly or through getGuidData, and
 * setLoginResult stores it. initialize must run first, because it creates callbackManager. logout,
 * isLogin, quickLogin and bindChannel all read the same Facebook token and saved record.
 */
package com.tencent.imsdk.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.IMProxyRunner;
import com.tencent.imsdk.IMProxyTask;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends IMLoginBase {

    public FacebookLogin()
    {
        // These final fields are set only here; getChannel and getChannelId return them, and the
        // channel id is sent in the guid, logout and bind requests.
        CHANNEL = "Facebook";
        CHANNEL_ID = 1;
    }

    /**
     * Holder idiom: instance is resolved on the first getInstance call, and it is the object
     * registered in IMModules under this class name, not a new one.
     */
    private static final class FacebookLoginHolder
    {
        static final FacebookLogin instance = (FacebookLogin) IMModules.getInstance()
                .getModule(FacebookLogin.class.getName());
    }

    @Override
    public boolean initialize(Context context)
    {
        IMLogger.d("facebook login initialize ... ");

        // The SDK is initialized before the callback manager is created; because callbackManager
        // is static, each initialize call replaces the manager shared by every instance.
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();

        return super.initialize(context);
    }

    static public FacebookLogin getInstance() {
        return FacebookLogin.FacebookLoginHolder.instance;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    /**
     * The fully qualified class name is the key for every save, read and clean of this channel's
     * SQLite login data.
     */
    final private String SQLITE_CHANNEL_KEY = FacebookLogin.class.getName();
    private final int CHANNEL_ID;
    private final String CHANNEL;

    @Override
    public void loginWithPermission(final List<String> permissionList, final IMCallback<IMLoginResult> callback, final boolean needGuid) {
        IMLogger.d("in final login with permission and need guid : " + permissionList + "|" + needGuid);

        // onPreProxy must register the callback before onPostProxy starts the login, or the
        // Facebook result would have no listener.
        IMProxyRunner.getInstance().startProxyTask(new IMProxyTask(currentContext) {
            @Override
            public void onPreProxy() {
                IMLogger.d("set login callback");
                setLoginCallback(callback, needGuid);
            }

            @Override
            public void onPostProxy(Activity activity) {
                // A list is sent as publish permissions as soon as one entry contains "publish" or
                // "manage"; ["email","publish_actions"] goes to logInWithPublishPermissions, while
                // ["email"] or a null list goes to read.
                if (!hasPublishPermission(permissionList)) {
                    IMLogger.d("login with READ permission : " + String.valueOf(permissionList));
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissionList);
                } else {
                    IMLogger.d("login with PUBLISH permission : " + String.valueOf(permissionList));
                    LoginManager.getInstance().logInWithPublishPermissions(activity, permissionList);
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Without this forwarding, the FacebookCallback registered in setLoginCallback
                // would never be called.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void quickLogin(IMCallback<IMLoginResult> callback) {
        // Quick login contacts neither Facebook nor the server; it only checks the current token
        // and then the saved record.
        if (AccessToken.getCurrentAccessToken() == null)
        {
            IMLogger.d("facebook not login yet");

            IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA, "facebook not login yet");
            callback.onError(exception);
        }
        else
        {
            // This reads SQLite directly rather than through getLoginResult, so the in-memory
            // loginResult is left as it was.
            IMLoginResult loginResult = IMLoginSqlLiteHelper.GetSavedLoginData(currentContext, SQLITE_CHANNEL_KEY);
            if (loginResult == null)
            {
                IMException exception =  new IMException(IMErrorDef.QUICKLOGINDATA,"saved login data is null");
                callback.onError(exception);
            }
            else if(loginResult.channelTokenExpire > System.currentTimeMillis() / 1000)
            {
                // Expiry times are in seconds. The guid expiry is checked only when a guid is
                // present, so a record with an empty guid passes on the channel token alone. For
                // example, with guid "g", guidTokenExpire 100 and a current time of 200 seconds,
                // the result is an error.
                if (loginResult.guid != null && loginResult.guid.length() > 0 && loginResult.guidTokenExpire < System.currentTimeMillis() / 1000)
                {
                    IMException exception =  new IMException(IMErrorDef.QUICKLOGINDATA,"login guid data expired");
                    callback.onError(exception);
                }
                else
                {
                    callback.onSuccess(loginResult);
                }
            }
            else
            {
                IMException exception =  new IMException(IMErrorDef.QUICKLOGINDATA,"saved login data expired");
                callback.onError(exception);
            }
        }
    }

    /**
     * Returns true only with a current token that holds every non-empty entry; empty strings are
     * skipped, so an empty list with a token gives true, and no token always gives false.
     */
    private boolean hasPermissions(List<String> permissionList)
    {
        boolean allRight = true;

        if (AccessToken.getCurrentAccessToken() != null)
        {
            for( String _per : permissionList )
            {
                if (_per.length() <= 0)
                {
                    continue;
                }
                if (!AccessToken.getCurrentAccessToken().getPermissions().contains(_per))
                {
                    IMLogger.d("do not have permission : " + _per);

                    allRight = false;
                    break;
                }
            }
        }
        else
        {
            IMLogger.d("check permission : not login yet");

            allRight = false;
        }

        return allRight;
    }

    /**
     * The match is a case-sensitive substring test, so "publish_actions" and "manage_pages" both
     * count as publish permissions.
     */
    private boolean hasPublishPermission(List<String> permissionList)
    {
        boolean hasPublishPer = false;
        if (permissionList != null)
        {
            for( String per : permissionList )
            {
                if (per.contains("publish") || per.contains("manage"))
                {
                    hasPublishPer = true;
                    break;
                }
            }
        }

        return hasPublishPer;
    }

    private void setLoginCallback(final IMCallback<IMLoginResult> callback, final boolean needGuid)
    {
        IMLogger.d("in set login callback");
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // With needGuid, the result comes from getGuidData, which builds loginResult from
                // the server reply; otherwise it is made from the Facebook token alone.
                if (needGuid) {
                    getGuidData(callback);
                }
                else
                {
                    // IMErrorDef.SUCCESS marks success throughout this class. loginResult must be
                    // assigned before setChannelLoginData, which writes into that field.
                    loginResult = new IMLoginResult();
                    loginResult.retCode = IMErrorDef.SUCCESS;
                    loginResult.retMsg = "SUCCESS";
                    setChannelLoginData();
                    setLoginResult(loginResult);

                    callback.onSuccess(loginResult);
                }
            }

            @Override
            public void onCancel() {
                // try get saved login data
                if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                    loginResult = getLoginResult();
                    if (loginResult != null) {
                        //log with cache
                        setLoginResult(loginResult);

                        callback.onSuccess(loginResult);
                    } else {
                        // if need guid get guid data to login
                        if (needGuid) {
                            getGuidData(callback);
                        } else {
                            loginResult = new IMLoginResult();
                            loginResult.retCode = IMErrorDef.SUCCESS;
                            loginResult.retMsg = "SUCCESS";
                            setChannelLoginData();
                            setLoginResult(loginResult);

                            callback.onSuccess(loginResult);
                        }
                    }
                }
                else
                {
                    // Only with no usable token is the cancel reported, and any partial Facebook
                    // session is cleared after the callback.
                    callback.onCancel();

                    LoginManager.getInstance().logOut();
                }
            }

            @Override
            public void onError(FacebookException e) {
                // The Facebook session is cleared before the error is reported as SYSTEM, carrying
                // Facebook's message.
                LoginManager.getInstance().logOut();

                IMException exception = new IMException(IMErrorDef.SYSTEM, e.getMessage());
                callback.onError(exception);
            }
        });
    }

    /**
     * loginResult must be non-null, since it is dereferenced. Without a current token, only
     * channel and channelId are set and the other fields keep their old values.
     */
    private void setChannelLoginData()
    {
        loginResult.channel = getChannel();
        loginResult.channelId = getChannelId();

        if (AccessToken.getCurrentAccessToken() != null)
        {
            loginResult.channelUserId = AccessToken.getCurrentAccessToken().getUserId();
            loginResult.channelToken = AccessToken.getCurrentAccessToken().getToken();
            // The Facebook expiry is in milliseconds and is stored in seconds, so 5000 ms becomes
            // 5; this is the unit that quickLogin and isLogin compare against.
            loginResult.channelTokenExpire = AccessToken.getCurrentAccessToken().getExpires().getTime() / 1000; //unix time
            loginResult.channelPermissions = new ArrayList<String>();
            // The permissions go into a new list, so later changes to the result's list do not
            // touch the token's set.
            loginResult.channelPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
        }
    }

    /**
     * This manager is shared by registerCallback in setLoginCallback and by the onActivityResult
     * forwarding; it is null until initialize runs.
     */
    public static CallbackManager callbackManager;

    private void getGuidData(final IMCallback<IMLoginResult> callback)
    {
        // The token is dereferenced without a check; the callers reach here only from Facebook's
        // onSuccess, or from onCancel after checking for a non-expired token.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("iGameId", String.valueOf(IMConfig.getGameId()));
        params.put("iChannel", String.valueOf(getChannelId()));
        params.put("Access_Token", AccessToken.getCurrentAccessToken().getToken());

        // The response is handled on the UI thread through currentContext, which must therefore be
        // an Activity, and every outcome reaches the caller's callback on that thread.
        httpClient.get(GUID_LOGIN_URL, params, new IMCallback<String>() {
            @Override
            public void onSuccess(String result) {

                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null or empty response is reported as a server error.
                        if (result == null || result.length() == 0)
                        {
                            callback.onError(new IMException(IMErrorDef.SERVER, "empty server return data"));
                            return;
                        }
                        IMLogger.d("in get guid callback : " + result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The parsed server result replaces loginResult before retCode is
                            // checked; on success, setChannelLoginData adds the Facebook fields on
                            // top of the server's guid data.
                            loginResult = new IMLoginResult(jsonObject);

                            if (loginResult.retCode != IMErrorDef.SUCCESS) {
                                callback.onError(new IMException(IMErrorDef.SERVER, loginResult.retMsg));
                            } else {
                                setChannelLoginData();
                                setLoginResult(loginResult);

                                IMLogger.d("call on success ");
                                callback.onSuccess(loginResult);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is reported as SERVER. Any other exception thrown
                            // while building or saving the result is reported as NETWORK, with its
                            // message.
                            callback.onError(new IMException(IMErrorDef.SERVER, "parse server return data error"));
                        } catch (Exception e) {
                            IMException returnException = new IMException(IMErrorDef.NETWORK, e.getMessage());
                            callback.onError(returnException);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel();
                    }
                });
            }

            @Override
            public void onError(final IMException exception) {
                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(exception);
                    }
                });
            }
        });
    }

    @Override
    public void logout() {
        // The request is built while the token is still valid, so getLoginResult can also read
        // the stored result. If there is none, the exception is caught below and no server
        // request is made.
        try {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("sInnerToken", getLoginResult().guidToken);
            params.put("iChannel", String.valueOf(getChannelId()));
            params.put("iOpenid", getLoginResult().openId);

            ((Activity) currentContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The server logout is fire-and-forget: its outcome is only logged, and the
                    // local logout below does not wait for it.
                    httpClient.get(GUID_LOGOUT_URL, params, new IMCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            IMLogger.d("log out from serve ok : " + result);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(IMException exception) {
                            IMLogger.d("log out from serve error : " + exception.getMessage());
                        }
                    });
                }
            });

        } catch (Exception e) {
            IMLogger.d("log out from server error : " + e.getMessage());
        }
        // The Facebook logout and the cache clearing run whether or not the server request could
        // be built.
        LoginManager.getInstance().logOut();

        // clean cache
        loginResult = null;
        // Both copies are cleared; clearing only the field would let getLoginResult reload the
        // record from SQLite while a token is still valid.
        IMLoginSqlLiteHelper.CleanSavedLoginData(currentContext, SQLITE_CHANNEL_KEY);
    }

    @Override
    public boolean isLogin()
    {
        // Logged in means a non-expired Facebook token plus a stored result. The guid expiry is
        // checked only when a guid is present, so a channel-only login stays logged in as long as
        // the Facebook token is valid.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()
                && getLoginResult() != null && (getLoginResult().guid == null || getLoginResult().guid.length() <= 0
                    || getLoginResult().guidTokenExpire > System.currentTimeMillis() / 1000);
    }

    @Override
    public IMLoginResult getLoginResult() {
        // This method loads lazily and has a side effect: it fills loginResult from SQLite only
        // when the field is null and a non-expired token exists, and otherwise returns the field
        // as it is, possibly null.
        IMLogger.d("in get login result : " + SQLITE_CHANNEL_KEY);
        if (loginResult == null)
        {
            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                // check sqlite cache
                loginResult = IMLoginSqlLiteHelper.GetSavedLoginData(currentContext, SQLITE_CHANNEL_KEY);
            }
            else
            {
                IMLogger.e("not login yet ");
            }
        }
        return loginResult;
    }

    @Override
    public void setLoginResult(IMLoginResult result) {
        // result must be non-null. The channel fields are overwritten from the current token
        // before saving, so the saved record always carries the current Facebook data.
        loginResult = result;
        setChannelLoginData();
        // save login-data
        IMLoginSqlLiteHelper.SaveLoginData(currentContext, loginResult, SQLITE_CHANNEL_KEY);
    }

    protected void sendBindRequest(final boolean isLogined, final IMLoginResult sourceLoginResult, final IMCallback<IMLoginResult> callback)
    {
        // The source must be a successful login on some channel; otherwise NOLOGIN is reported and
        // no request is sent.
        if (sourceLoginResult == null || sourceLoginResult.retCode != IMErrorDef.SUCCESS)
        {
            callback.onError(new IMException(IMErrorDef.NOLOGIN, "need login to one channel first"));
            return;
        }

        ((Activity) currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The source account's guid token and openid identify the account to bind to, and
                // this channel's Facebook token is sent as the account being bound.
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("sInnerToken", sourceLoginResult.guidToken);
                params.put("iOpenid", sourceLoginResult.openId);
                params.put("iChannel", String.valueOf(sourceLoginResult.channelId));
                params.put("iBindChannel", String.valueOf(getChannelId()));
                // getLoginResult must be non-null here; bindChannel calls this only after isLogin
                // holds or after a successful login.
                params.put("BindAccess_token", getLoginResult().channelToken);

                httpClient.get(GUID_BIND_URL, params, new IMCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The bind reply is parsed from the raw string, and the constructor
                            // can throw the JSONException handled below.
                            IMLoginResult bindLoginResult = new IMLoginResult(result);
                            if (bindLoginResult.retCode != IMErrorDef.SUCCESS)
                            {
                                // The message joins the code and the text, so retCode 5 with
                                // retMsg "x" becomes "5:x".
                                callback.onError(new IMException(IMErrorDef.SERVER, bindLoginResult.retCode + ":" + bindLoginResult.retMsg));

                                // isLogined is false when the Facebook login was started for this
                                // bind, so each failure path logs out to undo it.
                                if (!isLogined) {
                                    logout();
                                }
                                return;
                            }

                            IMLogger.d("bind result : " + bindLoginResult.toJSONString());

                            // Storing the bind reply makes it the channel's saved result, with the
                            // Facebook fields added by setLoginResult; the callback then gets that
                            // same object.
                            setLoginResult(bindLoginResult);
                            callback.onSuccess(loginResult);
                        } catch (JSONException e) {
                            callback.onError(new IMException(IMErrorDef.SYSTEM, "parse bind result error"));

                            if (!isLogined) {
                                logout();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();

                        if (!isLogined) {
                            logout();
                        }
                    }

                    @Override
                    public void onError(IMException exception) {
                        callback.onError(exception);

                        if (!isLogined) {
                            logout();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void bindChannel(final IMLoginResult sourceLoginResult, final IMCallback<IMLoginResult> callback) {
        // Binding is only possible from a source result that holds a guid token; a null source
        // is refused by sendBindRequest.
        if (sourceLoginResult != null && (sourceLoginResult.guidToken == null || sourceLoginResult.guidToken.length() <= 0))
        {
            callback.onError(new IMException(IMErrorDef.NEEDGUID, "bind function need first login with guid"));
            return;
        }

        // isLogined is captured before any login starts, so the failure handlers can tell whether
        // the login they would undo was made by this call.
        final boolean isLogined = isLogin();

        if (isLogin())
        {
            if(getLoginResult() != null )
            {
                sendBindRequest(isLogined, sourceLoginResult, callback);
            }
        }
        else
        {
            // When not logged in, a login starts with an empty list, which means read permissions,
            // and without a guid; the bind request follows its success, and a cancel or error logs
            // out again.
            loginWithPermission(new ArrayList<String>(), new IMCallback<IMLoginResult>() {
                @Override
                public void onSuccess(IMLoginResult result) {

                    sendBindRequest(isLogined, sourceLoginResult, callback);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();

                    if (!isLogined)
                    {
                        logout();
                    }
                }

                @Override
                public void onError(IMException exception) {
                    callback.onError(exception);

                    if (!isLogined)
                    {
                        logout();
                    }
                }
            },false);
        }
    }
}
