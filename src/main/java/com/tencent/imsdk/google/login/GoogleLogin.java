package com.tencent.imsdk.google.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.IMProxyRunner;
import com.tencent.imsdk.IMProxyTask;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMHttpClient;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;
import com.tencent.setup.google.GoogleSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * This is the Google sign-in channel. Quick login, login and bind are all driven by
 * GoogleApiClient callbacks, and callbackFlag limits each attempt to one reported outcome.
 */
public class GoogleLogin extends IMLoginBase {
    /**
     * This request code identifies the connection-resolution result in onActivityResult.
     */
    public static final int LOGIN_REQUEST_CODE = 821;
    public static final int SHARE_REQUEST_CODE = 822;
    /*
     * use an inner class to get the singleton of this class
     */
    private static final class GoogleBridgeHolder {
        /**
         * The instance comes from the IMModules registry, not from the private constructor. The
         * holder class delays that lookup until the first getInstance call.
         */
        static final GoogleLogin instance = (GoogleLogin) IMModules.getInstance().getModule(GoogleLogin.class.getName());
    }

    /**
     * The state selects which branch each connection and auth-code callback takes. It returns to
     * NONE once an attempt has been reported.
     */
    private static enum State {
        QUICK, LOGIN, BIND, NONE
    }

    /*
     * tag of google server client id string
     */
    private final String SERVER_CLIENT_ID_META = "com.google.android.gms.serverclientid";

    /*
     * flag if there is an intent to resolve connection error in progress
     */
    private boolean mIntentInProgress = false;

    /*
     * need guid or not
     */
    private boolean needGuid = true;

    // constants
    private final String CHANNEL = "Google";
    private final int CHANNEL_ID = 3;

    /*
     * <p>
     * temp syncHttpClient variable
     * </p>
     */
    private IMHttpClient syncHttpClient = null;

    /*
     * google api client variable
     */
    private GoogleApiClient googleApiClient = null;

    /*
     * login callback variable
     */
    private IMCallback<IMLoginResult> loginCallback = null;

    /*
     * current scopes
     */
    private HashSet<Scope> currentScopes = new HashSet<Scope>(
            Arrays.asList(
                    new Scope("profile"),
                    new Scope("https://www.googleapis.com/auth/plus.login"),
                    new Scope("https://www.googleapis.com/auth/games")
            ));

    /*
     * server client id string
     */
    private String tempServerClientId = "";

    /*
     * google login callback status flag
     */
    private boolean callbackFlag = false;

    /*
     * current state
     */
    private State currentState = State.NONE;

    /*
     * google user info
     */
    private Person currentUser = null;

    /*
     * login status before bind
     */
    private boolean loginStatusBeforeBind = false;

    /*
     * google setup
     */
    private GoogleSetup googleSetup = null;

    /*
     * <p>
     * default constructor
     * </p>
     */
    private GoogleLogin() {
        /*
         * init syncHttpClient
         */
        this.syncHttpClient = new IMHttpClient();
        this.syncHttpClient.setSyncMode(true);
    }

    /*
     * <p>
     * send google login request
     * </p>
     */
    private void sendLoginRequest(String idToken, String serverAuthCode, final IMCallback<IMLoginResult> callback) {
        // create request params
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("idToken", idToken);
        params.put("iChannel", String.valueOf(this.getChannelId()));
        params.put("iGameId", String.valueOf(IMConfig.getGameId()));
        params.put("authCode", serverAuthCode);

        // send request
        this.syncHttpClient.get(GUID_LOGIN_URL, params, new IMCallback<String>() {

            @Override
            public void onSuccess(String result) {

                try {
                    // parse result
                    final IMLoginResult tempResult = new IMLoginResult(result);

                    IMLogger.d("login request return : " + tempResult);

                    // if loginResult is null, create it
                    if (GoogleLogin.this.loginResult == null) {
                        GoogleLogin.this.loginResult = new IMLoginResult();
                    }

                    // IMErrorDef.SUCCESS is the only success value. On success nothing is
                    // reported here: the result is copied into loginResult, and the success
                    // callback comes from onConnected, which hands out that same object.
                    if (tempResult.retCode == IMErrorDef.SUCCESS) {
                        // copy the result
                        GoogleLogin.this.Clone(GoogleLogin.this.loginResult, tempResult);
                    } else {
                        // if ret code is not SUCCESS, trigger onError callback
                        if (callback != null) {
                            ((Activity)GoogleLogin.this.currentContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(
                                            new IMException(IMErrorDef.SERVER,
                                                    tempResult.retMsg));
                                    // Setting callbackFlag marks this attempt's outcome as
                                    // reported, so the later success branches in onConnected and
                                    // onConnectionFailed, which check the flag, do not report a
                                    // second outcome.
                                    GoogleLogin.this.callbackFlag = true;
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    // parse error , trigger onError callback
                    IMLogger.d(e.getMessage());

                    if (callback != null) {

                        ((Activity)GoogleLogin.this.currentContext).runOnUiThread(new Runnable() {
                            // This reports through the loginCallback field, not the callback
                            // parameter. onUploadServerAuthCode always passes that field in as
                            // callback.
                            @Override
                            public void run() {
                                // send on error callback
                                GoogleLogin.this.loginCallback.onError(new IMException(
                                        IMErrorDef.SERVER,
                                        "parse login result error"));
                                GoogleLogin.this.callbackFlag = true;
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    ((Activity)GoogleLogin.this.currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // send cancel callback
                            callback.onCancel();
                            GoogleLogin.this.callbackFlag = true;
                        }
                    });
                }
            }

            @Override
            public void onError(final IMException exception) {
                final String err = exception.getMessage();

                if (callback != null) {
                    ((Activity)GoogleLogin.this.currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GoogleLogin.this.loginCallback.onError(new IMException(
                                    IMErrorDef.NETWORK, err));
                            GoogleLogin.this.callbackFlag = true;
                        }
                    });
                }
            }
        });
    }

    /*
     * <p>
     * send bind request
     * </p>
     */
    private void sendBindRequest(IMLoginBase origin, String idToken, String serverAuthCode,
                                 final IMCallback<IMLoginResult> callback) {
        // create request params
        HashMap<String, String> params = new HashMap<String, String>();
        // The origin must already hold a login result; the token and openid of that session
        // identify the account being bound to.
        params.put("sInnerToken", origin.getLoginResult().guidToken);
        params.put("iChannel", String.valueOf(getChannelId()));
        params.put("iOpenid", origin.getLoginResult().openId);
        params.put("BindIdToken", idToken);
        params.put("iBindChannel", String.valueOf(getChannelId()));
        params.put("iGameId", String.valueOf(IMConfig.getGameId()));
        params.put("BindAuthCode", serverAuthCode);

        // send request
        this.syncHttpClient.get(GUID_BIND_URL, params, new IMCallback<String>() {

            @Override
            public void onSuccess(String result) {

                try {
                    // parse result
                    final IMLoginResult tempResult = new IMLoginResult(result);

                    // if loginResult is null, create it
                    if (GoogleLogin.this.loginResult == null) {
                        GoogleLogin.this.loginResult = new IMLoginResult();
                    }

                    // copy the result
                    if (tempResult.retCode == IMErrorDef.SUCCESS) {

                        GoogleLogin.this.Clone(GoogleLogin.this.loginResult, tempResult);
                    } else {
                        // if ret code is not SUCCESS, trigger onError callback
                        if (callback != null) {

                            ((Activity)GoogleLogin.this.currentContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    callback.onError(new IMException(
                                            IMErrorDef.SERVER,
                                            tempResult.retMsg));
                                    GoogleLogin.this.callbackFlag = true;
                                }
                            });
                        }

                        // A failed bind logs out only if no session existed when bindChannel
                        // started. This undoes a Google sign-in that the bind itself created, and
                        // leaves an earlier session alone.
                        if (!GoogleLogin.this.loginStatusBeforeBind) {
                            // if login status before bind is non-login,
                            // logout current account
                            GoogleLogin.this.logout();
                        }
                    }
                } catch (JSONException e) {
                    IMLogger.d("parse bind result error : " + e.getMessage());

                    if (callback != null) {
                        ((Activity)GoogleLogin.this.currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every bind failure path checks callbackFlag before reporting, so
                                // at most one outcome reaches the caller.
                                if (!GoogleLogin.this.callbackFlag) {
                                    // send on error callback
                                    GoogleLogin.this.loginCallback.onError(new IMException(
                                            IMErrorDef.SERVER,
                                            "parse bind result error"));
                                    GoogleLogin.this.callbackFlag = true;
                                }
                            }
                        });
                    }

                    if (!GoogleLogin.this.loginStatusBeforeBind) {
                        // if login status before bind is non-login,
                        // logout current account
                        GoogleLogin.this.logout();
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    ((Activity)GoogleLogin.this.currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!GoogleLogin.this.callbackFlag) {
                                // send cancel callback
                                callback.onCancel();
                                GoogleLogin.this.callbackFlag = true;
                            }
                        }
                    });
                }

                if (!GoogleLogin.this.loginStatusBeforeBind) {
                    // if login status before bind is non-login,
                    // logout current account
                    GoogleLogin.this.logout();
                }
            }

            @Override
            public void onError(final IMException exception) {
                final String err = exception.getMessage();

                if (callback != null) {
                    ((Activity)GoogleLogin.this.currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!GoogleLogin.this.callbackFlag) {
                                // send error callback
                                GoogleLogin.this.loginCallback.onError(new IMException(
                                        IMErrorDef.NETWORK, err));
                                GoogleLogin.this.callbackFlag = true;
                            }
                        }
                    });
                }

                if (!GoogleLogin.this.loginStatusBeforeBind) {
                    // if login status before bind is non-login,
                    // logout current account
                    GoogleLogin.this.logout();
                }
            }
        });
    }

    /*
     * <p>
     * clone source result to target result
     * </p>
     */
    private void Clone(IMLoginResult target, IMLoginResult source) {
        target.retCode = source.retCode;
        target.retMsg = source.retMsg;
        target.gameId = source.gameId;
        // The channel name always comes from this class, never from the server reply.
        target.channel = getChannel();
        target.channelId = source.channelId;
        target.guid = source.guid;
        target.openId = source.openId;
        target.guidUserNick = source.guidUserNick;
        target.guidUserBirthday = source.guidUserBirthday;
        target.guidUserSex = source.guidUserSex;
        target.guidUserPortrait = source.guidUserPortrait;
        target.guidToken = source.guidToken;
        target.guidTokenExpire = source.guidTokenExpire;
        target.channelUserId = source.channelUserId;
        target.channelToken = source.channelToken;
        target.channelTokenExpire = source.channelTokenExpire;
        target.channelPermissions = source.channelPermissions;
    }

    /*
     * <p>
     * get the singleton instance
     * </p>
     */
    public static final GoogleLogin getInstance() {
        return GoogleBridgeHolder.instance;
    }

    @Override
    public boolean initialize(Context context) {
        super.initialize(context);

        // get the server client id string
        this.tempServerClientId = MetaDataUtil.readMetaDataFromApplication(context,
                SERVER_CLIENT_ID_META);

        // A missing client id is only logged. A null id skips the server auth code request in
        // buildApiClient, while an empty id is still passed on to it.
        if (tempServerClientId == null || tempServerClientId.length() <= 0) {
            IMLogger.e("cannot find " + SERVER_CLIENT_ID_META + " in manifest file !");
        }

        // init google api client
        googleApiClient = buildApiClient();

        googleSetup = new GoogleSetup();

        // The API client is built whatever GoogleSetup reports; the return value reflects only
        // GoogleSetup.
        return googleSetup.initialize(context);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    /*
     * <p>
     * build new google api client
     * </p>
     */
    private GoogleApiClient buildApiClient() {
        // init google api client
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this.currentContext);

        // setup connection call backs
        clientBuilder.addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(connectionFailedListener);

        // validate the server client id before setting it
        if (needGuid && this.tempServerClientId != null) {
            // needGuid is read only here, when the client is built. login(callback, needGuid) does
            // not rebuild the client, so a change to needGuid reaches this request only after
            // loginWithPermission rebuilds the client. isGuidLogin, by contrast, reads the current
            // value.
            clientBuilder.requestServerAuthCode(this.tempServerClientId, this.serverAuthCodeCallbacks);
        }

        clientBuilder = this.addPermissionsToBuilder(clientBuilder, currentScopes);

        /*
         * add google plus api
         */
        clientBuilder.addApi(Plus.API);

        // build google api client and return it
        return clientBuilder.build();
    }

    private GoogleApiClient.Builder addPermissionsToBuilder(GoogleApiClient.Builder builder, Set<Scope> scopes) {
        for (Scope s : scopes) {
            builder.addScope(s);
        }

        return builder;
    }

    /*
     * <p>
     * disconnect and build googleApiClient
     * </p>
     */
    private GoogleApiClient disconnectAndRebuild() {

        if (this.googleApiClient != null) {

            if (this.googleApiClient.isConnecting() || this.googleApiClient.isConnected()) {
                this.googleApiClient.disconnect();
            }

            this.googleApiClient = null;
        }

        return this.buildApiClient();
    }

    /*
     * <p>
     * google login with permission
     * </p>
     */
    public void loginWithPermission(final String permissions, final IMCallback<IMLoginResult> callback) {
        this.parsePermission(permissions);

        // Scopes are fixed when the client is built, so the client is discarded and rebuilt for
        // the new scopes to take effect.
        this.googleApiClient = disconnectAndRebuild();

        this.login(callback);
    }

    /*
     * <p>
     * google login with permission
     * </p>
     */
    public void loginWithPermission(final List<String> permissionList, final IMCallback<IMLoginResult> callback) {
        this.parsePermission(permissionList);

        this.googleApiClient = disconnectAndRebuild();

        this.login(callback);
    }

    /*
     * <p>
     * google login with permission
     * </p>
     */
    public void loginWithPermission(final String permissions,
                                    final IMCallback<IMLoginResult> callback,
                                    boolean needGuid) {
        // needGuid is set before the rebuild so that buildApiClient sees the new value.
        this.needGuid = needGuid;

        this.loginWithPermission(permissions, callback);
    }

    /*
     * <p>
     * google login with permission
     * </p>
     */
    @Override
    public void loginWithPermission(final List<String> permissionList,
                                    final IMCallback<IMLoginResult> callback,
                                    boolean needGuid) {
        // needGuid is set before the rebuild so that buildApiClient sees the new value.
        this.needGuid = needGuid;

        this.loginWithPermission(permissionList, callback);
    }

    /*
     * <p>
     * parse permission list
     * </p>
     */
    private void parsePermission(List<String> permissionList) {

        if (permissionList != null) {
            // The scopes are replaced, not merged. profile and plus.login are always kept, and the
            // default games scope survives only if it is listed again. A null list leaves the
            // current scopes untouched.
            currentScopes.clear();
            currentScopes.add(new Scope("profile"));
            currentScopes.add(new Scope("https://www.googleapis.com/auth/plus.login"));

            for (String s : permissionList) {
                if (s != null && !s.isEmpty()) {
                    currentScopes.add(new Scope(s));
                }
            }
        }
    }

    /*
     * <p>
     * parse permission string
     * </p>
     */
    private void parsePermission(final String permissions) {
        if (permissions != null) {
            // split keeps interior empty strings but drops trailing ones, and nothing is trimmed.
            // For example, "email,,games," yields "email", "", "games", and the empty string is
            // skipped. "a, b" would add a scope named " b" with a leading space.
            String[] ps = permissions.split(",");

            currentScopes.clear();
            currentScopes.add(new Scope("profile"));
            currentScopes.add(new Scope("https://www.googleapis.com/auth/plus.login"));

            for (String s : ps) {
                if (s != null && !s.isEmpty()) {
                    currentScopes.add(new Scope(s));
                }
            }
        }
    }

    @Override
    public void quickLogin(IMCallback<IMLoginResult> callback) {
        // clear the callback flag
        this.callbackFlag = false;

        // set login callback
        this.loginCallback = callback;

        // retrieve local login data from database
        this.retrieveLocalLoginResult();

        // make sure next login is quick login
        this.currentState = State.QUICK;

        // This assumes initialize has built the client. A connected client reconnects, so that a
        // new onConnected answers.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            // start connect
            googleApiClient.connect();
        }
    }

    /**
     * The saved data is read from the database only while loginResult is null. logout sets it back
     * to null and deletes the saved row.
     */
    private void retrieveLocalLoginResult() {
        // if loginResult is null, retrieve one
        if (this.loginResult == null) {
            this.loginResult = IMLoginSqlLiteHelper.GetSavedLoginData(this.currentContext,
                    GoogleLogin.class.getName());
        }
    }

    @Override
    public IMLoginResult getLoginResult() {
        retrieveLocalLoginResult();
        return this.loginResult;
    }

    private void realLogin(final IMCallback<IMLoginResult> callback) {
        // clear the callback flag
        this.callbackFlag = false;

        // set login callback
        this.loginCallback = callback;

        // retrieve local login data from database
        this.retrieveLocalLoginResult();

        // A connected client reconnects. If the client is connecting, the state stays as it was and
        // no new connection starts.
        if (this.googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        if (this.googleApiClient != null && !googleApiClient.isConnected()
                && !googleApiClient.isConnecting()) {
            // make sure the login state
            this.currentState = State.LOGIN;

            // start connect
            googleApiClient.connect();
        }
    }

    public void login(IMCallback<IMLoginResult> callback) {
        // A non-zero check() means GoogleSetup must fix something first. The check is repeated
        // after a cancel or error, because fix may still have left things usable.
        final int errCode = this.googleSetup.check();

        if (errCode != 0) {
            googleSetup.fix(errCode, new IMCallback<IMResult>() {
                @Override
                public void onSuccess(IMResult result) {
                    realLogin(callback);
                }

                @Override
                public void onCancel() {
                    if (googleSetup.check() == 0) {
                        realLogin(callback);
                    } else {
                        ((Activity)currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCancel();
                            }
                        });
                    }
                }

                @Override
                public void onError(final IMException exception) {
                    if (googleSetup.check() == 0) {
                        realLogin(callback);
                    } else {
                        ((Activity)currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(exception);
                            }
                        });
                    }
                }
            });
        } else {
            this.realLogin(callback);
        }
    }

    public void login(IMCallback<IMLoginResult> callback, boolean needGuid) {
        this.needGuid = needGuid;
        this.login(callback);
    }

    @Override
    public boolean isLogin() {
        // Either a Google person from the current connection or any cached result counts as logged
        // in, guid or not.
        return (this.currentUser != null || this.loginResult != null);
    }

    /*
     * <p>
     * return current login is a guid login
     * </p>
     */
    private boolean isGuidLogin() {
        // A guid login requires needGuid and a non-empty guid token in the cached result.
        return (needGuid && this.loginResult != null && this.loginResult.guidToken != null
                && !this.loginResult.guidToken.isEmpty());
    }

    /**
     * signOut runs first, while the client may still be connected, because it acts only on a
     * connected client. A connection in progress is cancelled. The user, the state, the cached
     * result and the database row are cleared even when the client is not connected.
     */
    @Override
    public void logout() {
        // sign out the google account
        this.signOut();

        // if google api client is connected or connecting, disconnect
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            IMLogger.d("Logout");

            /*
             * clear default account
             */
            Plus.AccountApi.clearDefaultAccount(googleApiClient);

            // disconnect google api client
            googleApiClient.disconnect();
        }

        // clear current user
        this.currentUser = null;

        // make sure the login state
        this.currentState = State.NONE;

        // clean local login result
        this.loginResult = null;

        // clean data in database
        IMLoginSqlLiteHelper.CleanSavedLoginData(this.currentContext,
                GoogleLogin.class.getName());
    }

    /**
     * This revokes granted access only when the client is connected; otherwise it does nothing.
     */
    public void signOut() {
        // if google api client is connected, revoke access and disconnect
        if (googleApiClient != null && googleApiClient.isConnected()) {
            /*
             * revoke all scopes
             */
            Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient);
        }
    }

    @Override
    public void setLoginResult(IMLoginResult result) {
        // set local login result
        this.loginResult = result;

        // save login result in database
        IMLoginSqlLiteHelper.SaveLoginData(this.currentContext, result,
                GoogleLogin.class.getName());
    }

    /**
     * The login status is captured before the bind starts, so a failed bind knows whether it may
     * log out. The sourceLoginResult parameter is not read here.
     */
    @Override
    public void bindChannel(IMLoginResult sourceLoginResult, IMCallback<IMLoginResult> callback) {
        // save user login status
        this.loginStatusBeforeBind = this.isLogin();

        // set current state as BIND
        this.currentState = State.BIND;

        // clear the callback flag
        this.callbackFlag = false;

        // set login callback
        this.loginCallback = callback;

        // start connect; a connected client reconnects
        if (this.googleApiClient.isConnected()) {
            this.googleApiClient.disconnect();
        }
        this.googleApiClient.connect();
    }

    /**
     * Connection callbacks implement.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            IMLogger.d("google sign in connected");

            // use the google plus api to get the current person
            currentUser = Plus.PeopleApi.getCurrentPerson(googleApiClient);

            if (currentUser != null) {
                IMLogger.d("google play name : " + currentUser.getDisplayName());
                IMLogger.d("google play id : " + currentUser.getId());
            }

            // The state is reset to NONE before reporting. Later reconnects, such as the one in
            // onConnectionSuspended, then land in no branch and report nothing more.
            if (currentState == State.LOGIN || currentState == State.BIND) {
                // A guid request that already reported its failure saves nothing; a login, or a
                // bind from a logged-out state, is undone now that the connection is complete.
                if (callbackFlag) {
                    if (currentState == State.LOGIN || !loginStatusBeforeBind) {
                        logout();
                    }
                    currentState = State.NONE;
                    return;
                }

                // set current state as NONE
                currentState = State.NONE;

                // if login callback is not null
                if (loginCallback != null) {
                    // if current user is not null, means login success
                    if (currentUser != null) {
                        // if local login result is null, create it
                        if (loginResult == null) {
                            loginResult = new IMLoginResult();
                        }

                        loginResult.channel = getChannel();

                        // Without a guid there is no server result, so success fields are filled
                        // in locally. With a guid, retCode and the tokens come from the server
                        // reply that sendLoginRequest copied in. If that reply never arrived, they
                        // are whatever was cached or default.
                        if (!needGuid) {
                            loginResult.retCode = IMErrorDef.SUCCESS;
                            loginResult.retMsg = "SUCCESS";
                            loginResult.channelToken = "";
                            loginResult.channelTokenExpire = 0L;
                        }

                        // set google user id
                        loginResult.channelPermissions = new ArrayList<String>();
                        // channelUserId is always overwritten with the Google person id, and
                        // channelPermissions is always reset to an empty list, whatever the server
                        // or the cache held.
                        loginResult.channelUserId = currentUser.getId();

                        // save login data in database
                        IMLoginSqlLiteHelper.SaveLoginData(currentContext, loginResult,
                                GoogleLogin.class.getName());

                        // trigger success in callback
                        if (!callbackFlag) {
                            loginCallback.onSuccess(loginResult);
                            callbackFlag = true;
                        }
                    } else {
                        // trigger error callback
                        if (!callbackFlag) {
                            loginCallback.onError(new IMException(IMErrorDef.NOUSERDATA,
                                    "[google] user info is null"));
                            callbackFlag = true;
                        }
                    }
                }
            } else if (currentState == State.QUICK) {
                // set current state as NONE
                currentState = State.NONE;

                // if login callback is not null
                if (loginCallback != null) {
                    // if local login result is not null
                    if (loginResult != null) {
                        // With a cached result, success is reported only for a guid login.
                        // Otherwise it fails with QUICKLOGINDATA, as in onConnectionFailed.
                        if (isGuidLogin()) {
                            // trigger success in callback
                            if (!callbackFlag) {
                                loginCallback.onSuccess(loginResult);
                                callbackFlag = true;
                            }
                        } else if (!callbackFlag) {
                            loginCallback.onError(new IMException(IMErrorDef.QUICKLOGINDATA));
                            callbackFlag = true;
                        }
                    } else {
                        // trigger error callback
                        if (!callbackFlag) {
                            loginCallback.onError(new IMException(IMErrorDef.QUICKLOGINDATA));
                            callbackFlag = true;
                        }
                    }
                }
            }
        }

        // Reconnecting after a suspension reports nothing if the pending attempt was already
        // handled, because the state is NONE by then.
        @Override
        public void onConnectionSuspended(int result) {
            IMLogger.d("google sign in suspended");

            // try to connect google api client
            googleApiClient.connect();
        }
    };

    /**
     * Connection failed implement.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(final ConnectionResult cr) {

            final String errCode = Integer.toString(cr.getErrorCode());

            IMLogger.d("google sign in connection failed, code:" + errCode);

            /**
             * if current state is LOGIN or BIND,
             * means the error occurs in
             * login or bind process
             */
            if (currentState == State.LOGIN || currentState == State.BIND) {
                // if intent is not in progress and ConnectionResult has resolution
                if (!mIntentInProgress && cr.hasResolution()) {
                    // start resolve intent
                    IMProxyTask tmpProxyTask = new IMProxyTask(currentContext) {
                        // mIntentInProgress is set before the proxy activity runs. Further
                        // connection failures then cannot start a second resolution while one is
                        // open.
                        @Override
                        public void onPreProxy() {
                            mIntentInProgress = true;
                        }

                        @Override
                        public void onPostProxy(Activity activity) {
                            try {
                                // try to start intent for result
                                cr.startResolutionForResult(activity, LOGIN_REQUEST_CODE);

                                IMLogger.d("Send Intent Success");
                            } catch (IntentSender.SendIntentException e) {
                                // sendIntent failed, treat it as cancel
                                IMLogger.d("intent canceled");

                                // trigger on cancel
                                if (loginCallback != null && !callbackFlag) {
                                    loginCallback.onCancel();
                                    callbackFlag = true;
                                }

                                mIntentInProgress = false;

                                // When the resolution intent cannot be sent, no onActivityResult
                                // will follow, so the proxy activity is closed here.
                                activity.finish();
                            }
                        }

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            if (requestCode == LOGIN_REQUEST_CODE) {
                                // Any result other than a cancel leaves the state unchanged, so
                                // the reconnect below completes the login or bind in onConnected.
                                if (resultCode == Activity.RESULT_CANCELED) {
                                    if (loginCallback != null) {
                                        // make sure the login state

                                        currentState = State.NONE;

                                        // trigger cancel
                                        if (!callbackFlag) {
                                            loginCallback.onCancel();
                                            callbackFlag = true;
                                        }
                                    }
                                }

                                // when result gotten
                                mIntentInProgress = false;

                                // retry connect
                                if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                                    // The client also reconnects after a cancel. Because the state
                                    // is already NONE by then, that onConnected reports nothing.
                                    googleApiClient.connect();
                                }
                            }
                        }
                    };

                    IMProxyRunner.getInstance().startProxyTask(tmpProxyTask);
                } else {
                    // make sure the login state
                    currentState = State.NONE;

                    // trigger error callback
                    if (loginCallback != null && !callbackFlag) {
                        loginCallback.onError(new IMException(IMErrorDef.SYSTEM,
                                "[google] code : " + errCode));
                        callbackFlag = true;
                    }
                }
            } else {
                // trigger quick login callback
                if (loginCallback != null && !callbackFlag) {
                    // When the connection fails outside login or bind, a quick login still
                    // succeeds if the cached result holds a non-empty guid token. Otherwise it
                    // fails with QUICKLOGINDATA.
                    if (loginResult != null) {
                        if (isGuidLogin()) {
                            // trigger success in callback
                            if (!callbackFlag) {
                                loginCallback.onSuccess(loginResult);
                                callbackFlag = true;
                            }
                        } else {
                            // trigger error callback
                            if (!callbackFlag) {
                                loginCallback.onError(new IMException(IMErrorDef.QUICKLOGINDATA));
                                callbackFlag = true;
                            }
                        }
                    } else {
                        // trigger error callback
                        if (!callbackFlag) {
                            loginCallback.onError(new IMException(IMErrorDef.QUICKLOGINDATA));
                            callbackFlag = true;
                        }
                    }
                }
            }
        }
    };

    /**
     * Server authentication callbacks.
     */
    private GoogleApiClient.ServerAuthCodeCallbacks serverAuthCodeCallbacks =
            new GoogleApiClient.ServerAuthCodeCallbacks() {
                public CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopes) {
                    IMLogger.d("is guid login " + isGuidLogin());

                    // A server auth code is demanded in two cases: on every bind, or when a guid
                    // is wanted but no cached guid token exists and this is not a quick login. A
                    // cached guid token skips the server round trip entirely.
                    if ((needGuid && !isGuidLogin() && currentState != State.QUICK) || currentState == State.BIND) {
                        return CheckResult.newAuthRequiredResult(currentScopes);
                    } else {
                        return CheckResult.newAuthNotRequiredResult();
                    }
                }

                public boolean onUploadServerAuthCode(String idToken, String serverAuthCode) {
                    IMLogger.d("google id token received : " + (idToken != null));
                    IMLogger.d("google server auth code received : " + (serverAuthCode != null));

                    // A quick login also forwards the code to the login request. When the state is
                    // NONE, the code is received but not sent anywhere.
                    if (currentState == State.LOGIN || currentState == State.QUICK) {
                        sendLoginRequest(idToken, serverAuthCode, loginCallback);
                    } else {
                        if (currentState == State.BIND) {
                            // The bind attaches Google to whichever channel IMLogin currently
                            // reports as logged in. That channel's result must carry guidToken and
                            // openId.
                            sendBindRequest(IMLogin.getInstance(IMLogin.getChannel()),
                                    idToken,
                                    serverAuthCode,
                                    loginCallback);
                        }
                    }
                    // This returns true whatever the server request later does. Failures are
                    // reported only through the login callback.
                    return true;
                }
            };
}
