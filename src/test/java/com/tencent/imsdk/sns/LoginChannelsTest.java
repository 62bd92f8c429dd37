/*
 * Exercises the Facebook and Google login channels and the saved-login store under Robolectric.
 * Each channel starts a proxy activity from the host. The helpers open that proxy, take the
 * activity it asked a result of, and feed a result code back, while the stub server answers
 * sign-in, bind and logout requests and can be told to fail. One shared callback records every
 * outcome, result and error in order. The @After check requires every callback to have run on the
 * main looper's thread, and tests wait on these lists because server replies arrive
 * asynchronously.
 */
package com.tencent.imsdk.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.android.gms.auth.AccountPickerActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMProxyRunner;
import com.tencent.imsdk.facebook.login.FacebookLogin;
import com.tencent.imsdk.feedback.Wait;
import com.tencent.imsdk.google.login.GoogleLogin;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LoginChannelsTest {
    /**
     * outcomes gets one entry per callback, but results and errors only get entries on success and
     * on error, so their indices differ from those of outcomes.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final List<IMLoginResult> results = new ArrayList<>();
    private final List<IMException> errors = new ArrayList<>();
    private Activity host;
    private FacebookLogin facebook;
    private GoogleLogin google;

    /**
     * Holds the thread name of each callback, in the same order as outcomes.
     */
    private final List<String> threads = new ArrayList<>();
    private final IMCallback<IMLoginResult> callback = new IMCallback<IMLoginResult>() {
        public void onSuccess(IMLoginResult result) { answer("success"); results.add(result); }
        public void onCancel() { answer("cancel"); }
        public void onError(IMException exception) { answer("error"); errors.add(exception); }
    };

    private void answer(String outcome) {
        outcomes.add(outcome);
        threads.add(Thread.currentThread().getName());
    }

    @After
    public void everyAnswerCameOnTheMainThread() {
        // A callback delivered on any thread other than the main looper's fails the test, even
        // when every assertion in the test passed.
        assertTrue(threads.toString(), threads.stream().allMatch(Looper.getMainLooper().getThread().getName()::equals));
    }

    @Before
    public void setUp() {
        // Clears the static signed-in account a previous test may have left, so Google login has
        // to go through the account picker.
        GoogleApiClient.signedInAccount = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        facebook = FacebookLogin.getInstance();
        facebook.initialize(host);
        // Both channels are logged out so state from earlier tests cannot turn a login into a
        // quick success.
        facebook.logout();
        google = GoogleLogin.getInstance();
        google.initialize(host);
        google.logout();
        // One idle runs any work the logouts posted; the activity that initialization started is
        // then dropped, so proxy() only sees the start the test triggers.
        Wait.until(() -> true);
        shadowOf(host).getNextStartedActivity();
    }

    /** Opens the proxy activity the channel started and returns the activity it asked a result of. */
    private Activity proxy() {
        // Takes the next activity started from host; there must be one waiting, or getComponent is
        // called on null.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(IMProxyRunner.ProxyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IMProxyRunner.ProxyActivity.class, intent).setup().get();
    }

    private Intent facebookLogin(List<String> permissions, boolean needGuid, int resultCode, Intent data) {
        facebook.loginWithPermission(permissions, callback, needGuid);
        return answerFacebook(resultCode, data);
    }

    /**
     * Delivers resultCode and data for the request the proxy made, and returns the intent it asked
     * with so tests can read its "kind" extra.
     */
    private Intent answerFacebook(int resultCode, Intent data) {
        Activity proxy = proxy();
        ShadowActivity.IntentForResult asked = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(asked.intent, resultCode, data);
        return asked.intent;
    }

    private void pickGoogleAccount(int resultCode) {
        // The Google proxy is started from asynchronous work, so this waits until host has a
        // started activity.
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Activity proxy = proxy();
        ShadowActivity.IntentForResult asked = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(GoogleLogin.LOGIN_REQUEST_CODE, asked.requestCode);
        // Only for RESULT_OK is the account picker built from the asked intent, before the result
        // is delivered; a cancel skips it.
        if (resultCode == Activity.RESULT_OK) {
            Robolectric.buildActivity(AccountPickerActivity.class, asked.intent).setup();
        }
        shadowOf(proxy).receiveResult(asked.intent, resultCode, null);
    }

    /**
     * Leaves a guest login with a guid in the facade; the bind tests build on it.
     */
    private void guestLogin() {
        IMLogin.initialize(host);
        IMLogin.setChannel("Guest");
        IMLogin.login();
        Wait.until(() -> IMLogin.getLoginResult().retCode == IMErrorDef.SUCCESS);
    }

    @Test
    public void facebookReadLoginWithGuidAsksTheSignInServer() {
        // A read permission with needGuid true goes through the sign-in server, so the test waits
        // for the callback; success is reported with retCode 1.
        Intent asked = facebookLogin(List.of("public_profile"), true, Activity.RESULT_OK, new Intent());
        assertEquals("read", asked.getStringExtra("kind"));
        Wait.until(() -> !outcomes.isEmpty());
        IMLoginResult result = results.get(0);
        assertEquals(1, result.retCode);
        assertNotNull(result.openId);
        assertNotNull(result.guidToken);
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), result.channelToken);
        assertEquals(List.of("public_profile"), result.channelPermissions);
        assertEquals("Facebook", result.channel);
        assertTrue(facebook.isLogin());
        assertEquals("1001", Wait.stub("last", "path", "/auth/login").optString("iGameId"));

        // quickLogin answers before it returns, since outcomes.get(1) is read without waiting, and
        // it reuses the guidToken.
        facebook.quickLogin(callback);
        assertEquals("success", outcomes.get(1));
        assertEquals(result.guidToken, results.get(1).guidToken);
        // Logging out a separate, newly initialized instance is expected to send /auth/logout with
        // the old guidToken as sInnerToken and iChannel "1". It also leaves the first instance
        // without quick-login data.
        FacebookLogin restarted = new FacebookLogin();
        restarted.initialize(host);
        restarted.logout();
        Wait.until(() -> result.guidToken.equals(Wait.stub("last", "path", "/auth/logout").optString("sInnerToken")));
        assertEquals("1", Wait.stub("last", "path", "/auth/logout").optString("iChannel"));
        facebook.quickLogin(callback);
        assertEquals(IMErrorDef.QUICKLOGINDATA, errors.get(0).code);

        // Tells the stub to fail /auth/login with code "empty"; the next guid login must report a
        // SERVER error.
        Wait.stub("fail", "path", "/auth/login", "code", "empty");
        facebookLogin(List.of("public_profile"), true, Activity.RESULT_OK, new Intent());
        Wait.until(() -> errors.size() == 2);
        assertEquals(IMErrorDef.SERVER, errors.get(1).code);
    }

    @Test
    public void facebookPublishCancelAndErrorPaths() {
        // Including publish_actions makes the asked kind "publish". Without needGuid, success
        // comes at once and carries no guidToken.
        Intent asked = facebookLogin(List.of("public_profile", "publish_actions"), false, Activity.RESULT_OK, new Intent());
        assertEquals("publish", asked.getStringExtra("kind"));
        assertEquals(List.of("success"), outcomes);
        assertNull(results.get(0).guidToken);

        // A cancel while a token is still held is reported as success, with the same channel token
        // as before.
        facebookLogin(List.of("email"), false, Activity.RESULT_CANCELED, null);
        assertEquals("success", outcomes.get(1));
        assertEquals(results.get(0).channelToken, results.get(1).channelToken);

        // Null permissions fall back to a "read" request.
        assertEquals("read", facebookLogin(null, false, Activity.RESULT_OK, new Intent()).getStringExtra("kind"));
        assertEquals("success", outcomes.get(2));

        facebook.logout();
        // After logout the same cancel is reported as cancel, and no current access token is left.
        facebookLogin(List.of("email"), false, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", outcomes.get(3));
        assertNull(AccessToken.getCurrentAccessToken());

        // An OK result that carries an "error" extra is reported as a SYSTEM error and leaves
        // Facebook logged out.
        facebookLogin(List.of("email"), false, Activity.RESULT_OK, new Intent().putExtra("error", "blocked"));
        assertEquals("error", outcomes.get(4));
        assertEquals(IMErrorDef.SYSTEM, errors.get(0).code);
        assertFalse(facebook.isLogin());
    }

    @Test
    public void facebookQuickLoginChecksBothExpiries() {
        facebookLogin(List.of("email"), false, Activity.RESULT_OK, new Intent());
        IMLoginResult expiredGuid = new IMLoginResult();
        expiredGuid.retCode = 1;
        expiredGuid.guid = "g1";
        // guidTokenExpire is in seconds, hence the division by 1000; 10 seconds in the past makes
        // quickLogin fail with the guid-expiry message.
        expiredGuid.guidTokenExpire = System.currentTimeMillis() / 1000 - 10;
        facebook.setLoginResult(expiredGuid);
        facebook.quickLogin(callback);
        assertEquals("login guid data expired", errors.get(0).getMessage());

        Set<String> permissions = new HashSet<>(List.of("email"));
        // The token is expired when setLoginResult runs and valid only afterwards, yet the test
        // expects quickLogin to report the saved data as expired.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "u", permissions, new Date(System.currentTimeMillis() - 1000)));
        facebook.setLoginResult(new IMLoginResult());
        AccessToken.setCurrentAccessToken(new AccessToken("t", "u", permissions, new Date(System.currentTimeMillis() + 100000)));
        facebook.quickLogin(callback);
        assertEquals("saved login data expired", errors.get(1).getMessage());
    }

    @Test
    public void facebookBindsToAGuidLoginAndRollsBackAFailedBind() throws Exception {
        IMLoginResult noGuid = new IMLoginResult();
        // A result with no guid is refused with NEEDGUID, and no proxy activity is started.
        facebook.bindChannel(noGuid, callback);
        assertEquals(IMErrorDef.NEEDGUID, errors.get(0).code);

        guestLogin();
        IMLoginResult guest = IMLogin.getLoginResult();
        facebook.bindChannel(guest, callback);
        // A successful bind keeps the guest openId and attaches the current Facebook token.
        answerFacebook(Activity.RESULT_OK, new Intent());
        Wait.until(() -> outcomes.size() == 2);
        assertEquals("success", outcomes.get(1));
        assertEquals(guest.openId, results.get(0).openId);
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), results.get(0).channelToken);
        // Binding with no login result is refused with NOLOGIN.
        facebook.bindChannel(null, callback);
        assertEquals(IMErrorDef.NOLOGIN, errors.get(1).code);

        facebook.logout();
        // A copy of the guest login with an altered guidToken is refused by the server. The test
        // expects a SERVER error and Facebook logged out again.
        IMLoginResult forged = new IMLoginResult(guest.toJSONString());
        forged.guidToken = "forged";
        facebook.bindChannel(forged, callback);
        answerFacebook(Activity.RESULT_OK, new Intent());
        Wait.until(() -> outcomes.size() == 4);
        assertEquals(IMErrorDef.SERVER, errors.get(2).code);
        assertFalse(facebook.isLogin());
    }

    @Test
    public void googleLoginResolvesThroughTheProxyThenQuickLoginAndLogout() {
        google.login(callback);
        pickGoogleAccount(Activity.RESULT_OK);
        Wait.until(() -> !outcomes.isEmpty());
        IMLoginResult result = results.get(0);
        assertEquals(1, result.retCode);
        assertEquals("Google", result.channel);
        assertNotNull(result.guidToken);
        assertTrue(result.channelUserId.startsWith("g"));
        // The guidToken is saved in the login store under the GoogleLogin class name.
        assertEquals(result.guidToken, IMLoginSqlLiteHelper.GetSavedLoginData(host, GoogleLogin.class.getName()).guidToken);

        // Neither quickLogin nor a second login calls pickGoogleAccount, so both are expected to
        // succeed without the picker.
        google.quickLogin(callback);
        Wait.until(() -> outcomes.size() == 2);
        google.login(callback);
        Wait.until(() -> outcomes.size() == 3);
        assertEquals(List.of("success", "success", "success"), outcomes);

        // Initializing the same instance again must not stop quickLogin from succeeding.
        google.initialize(host);
        google.quickLogin(callback);
        Wait.until(() -> outcomes.size() == 4);
        assertEquals("success", outcomes.get(3));

        // A successful result that carries no guid is not enough for quickLogin, which reports
        // QUICKLOGINDATA.
        IMLoginResult noGuid = new IMLoginResult();
        noGuid.retCode = 1;
        google.setLoginResult(noGuid);
        google.quickLogin(callback);
        Wait.until(() -> outcomes.size() == 5);
        assertEquals(IMErrorDef.QUICKLOGINDATA, errors.get(0).code);

        // signOut is followed by an idle so its posted work finishes before logout; the saved row
        // must be gone afterwards.
        google.signOut();
        Wait.until(() -> true);
        google.logout();
        assertFalse(google.isLogin());
        assertNull(IMLoginSqlLiteHelper.GetSavedLoginData(host, GoogleLogin.class.getName()));
        google.quickLogin(callback);
        Wait.until(() -> outcomes.size() == 6);
        assertEquals(IMErrorDef.QUICKLOGINDATA, errors.get(1).code);
    }

    @Test
    public void googleCancelledResolutionReportsCancelOnce() throws Exception {
        google.login(callback);
        pickGoogleAccount(Activity.RESULT_CANCELED);
        Wait.until(() -> !outcomes.isEmpty());
        // The sleep and idle give a second callback time to arrive; exactly one cancel is
        // expected.
        Thread.sleep(500);
        Wait.until(() -> true);
        assertEquals(List.of("cancel"), outcomes);
    }

    @Test
    public void googleBindsToTheCurrentChannelsGuidLogin() {
        guestLogin();
        // A null result makes Google bind to the facade's current guest login: same openId, with
        // channelId 3.
        google.bindChannel(null, callback);
        pickGoogleAccount(Activity.RESULT_OK);
        Wait.until(() -> !outcomes.isEmpty());
        assertEquals("success", outcomes.get(0));
        assertEquals(IMLogin.getLoginResult().openId, results.get(0).openId);
        assertEquals(3, results.get(0).channelId);

        // The second bind calls no picker and is still expected to succeed.
        google.bindChannel(null, callback);
        Wait.until(() -> outcomes.size() == 2);
        assertEquals("success", outcomes.get(1));
    }

    @Test
    public void failedGuidRequestsFromALoggedOutStateLeaveNobodyLoggedIn() throws Exception {
        // With /auth/login failing, the Google login must report an error and leave nothing logged
        // in or saved.
        Wait.stub("fail", "path", "/auth/login");
        google.login(callback);
        pickGoogleAccount(Activity.RESULT_OK);
        Wait.until(() -> !outcomes.isEmpty());
        Thread.sleep(500);
        Wait.until(() -> true);
        assertEquals(List.of("error"), outcomes);
        assertFalse(google.isLogin());
        assertNull(IMLoginSqlLiteHelper.GetSavedLoginData(host, GoogleLogin.class.getName()));

        guestLogin();
        // Setting signedInAccount lets the bind run without the picker. The failing /auth/bind is
        // expected to report NETWORK and to leave Google logged out with no saved row.
        GoogleApiClient.signedInAccount = "g-player";
        Wait.stub("fail", "path", "/auth/bind");
        google.bindChannel(null, callback);
        Wait.until(() -> outcomes.size() == 2);
        Thread.sleep(500);
        Wait.until(() -> true);
        assertEquals(IMErrorDef.NETWORK, errors.get(1).code);
        assertFalse(google.isLogin());
        assertNull(IMLoginSqlLiteHelper.GetSavedLoginData(host, GoogleLogin.class.getName()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void googlePermissionsReplaceTheScopesKeepingTheBasicOnes() throws Exception {
        // currentScopes is private, so reflection reads the scope set the permission call built.
        Field field = GoogleLogin.class.getDeclaredField("currentScopes");
        field.setAccessible(true);
        // Empty entries in the comma list are dropped; the requested scopes are added to profile
        // and plus.login, which are kept.
        google.loginWithPermission("email,,games,", callback);
        Set<Scope> scopes = (Set<Scope>) field.get(google);
        assertEquals(Set.of(new Scope("profile"), new Scope("https://www.googleapis.com/auth/plus.login"),
                new Scope("email"), new Scope("games")), scopes);
        // Cancelling ends the pending login, so its callback is recorded on the main thread before
        // @After runs.
        pickGoogleAccount(Activity.RESULT_CANCELED);
        Wait.until(() -> outcomes.contains("cancel"));
    }

    @Test
    public void savedLoginDataIsOneRowPerKey() {
        IMLoginResult first = new IMLoginResult();
        first.openId = "a";
        IMLoginResult second = new IMLoginResult();
        second.openId = "b";
        // A second save under k1 replaces the first row, and clearing k1 leaves the row under k2
        // in place.
        IMLoginSqlLiteHelper.SaveLoginData(host, first, "k1");
        IMLoginSqlLiteHelper.SaveLoginData(host, second, "k1");
        IMLoginSqlLiteHelper.SaveLoginData(host, first, "k2");
        assertEquals("b", IMLoginSqlLiteHelper.GetSavedLoginData(host, "k1").openId);
        IMLoginSqlLiteHelper.CleanSavedLoginData(host, "k1");
        assertNull(IMLoginSqlLiteHelper.GetSavedLoginData(host, "k1"));
        assertEquals("a", IMLoginSqlLiteHelper.GetSavedLoginData(host, "k2").openId);
    }
}
