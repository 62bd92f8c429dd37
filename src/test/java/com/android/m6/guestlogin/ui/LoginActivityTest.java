/*
 * Drives the login screen under Robolectric by tapping channel buttons, found by tag on the login
 * form, and checks what reaches the login observers, what is saved and which dialogs show. Each
 * test starts with a cleared observer list and one observer that appends an entry to logins, so
 * tests count and read entries in the order they arrive. Wait.stub calls steer the answers the
 * sign-in requests get, and Wait.until polls for the asynchronous results.
 */
package com.android.m6.guestlogin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.utils.FileUtils;
import com.ralravel.zalo.zalosdk.oauth.LoginForm;
import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.OauthResponse;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;
import com.tencent.imsdk.feedback.Wait;
import com.vng.mb.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Each entry holds [0] userID, [1] sessionID, [2] socialType, [3] displayName and [4] the fb
     * data text, or null when there is none.
     */
    private final List<String[]> logins = new ArrayList<>();
    private LoginActivity activity;

    @Before
    public void open() {
        // Stubs the popup check to "false", so sign-in goes straight to the observers unless a
        // test stubs it again.
        Wait.stub("popup", "show", "false");
        // The observer list is static and outlives each test. Clearing it stops observers left by
        // earlier tests from firing.
        M6_LoginManager.observers.clear();
        M6_LoginManager.observers.add((userID, userName, sessionID, socialType, fbData, oauthCode, displayName) ->
                logins.add(new String[] {userID, sessionID, socialType, displayName, fbData == null ? null : fbData.toString()}));
        // setup() runs create, start and resume, so the login form is laid out before any tap.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void closePromotionAndUnlock() {
        // The static promotion listener would otherwise carry into the next test.
        LoginActivity.promotionListener = null;
        if (!logins.isEmpty()) {
            // Stubs locked 0 for the first signed-in user. A lock set during a test, as in
            // refusedAndFailedRequestsShowTheirCodes, then does not carry over.
            Wait.stub("lock", "userID", logins.get(0)[0], "locked", "0");
        }
    }

    private void tap(String channel) {
        // Buttons are looked up by their channel tag inside login_form_1, for example "GUEST" or
        // "ZALO".
        LoginForm form = activity.findViewById(R.id.login_form_1);
        form.findViewWithTag(channel).performClick();
    }

    @Test
    public void guestSignInGetsASessionAndTellsTheObservers() {
        tap("GUEST");
        // Sign-in completes asynchronously, so the test polls until the observer has fired once.
        Wait.until(() -> logins.size() == 1);
        String[] login = logins.get(0);
        // The guest user ID must contain no '-', and the session ID must be exactly 32 characters
        // long.
        assertFalse(login[0].contains("-"));
        assertEquals(32, login[1].length());
        assertEquals("GU_ZL", login[2]);
        assertEquals("unknown", login[3]);
        assertTrue(activity.isFinishing());
        // The tag of the chosen channel is saved under login_channel.
        assertEquals("GUEST", FileUtils.getSes(activity, "login_channel"));

        // The stored session sits under the user ID with 256 added to each char, so '1' (49)
        // becomes 305. The stored value is shifted the same way, and subtracting 256 from each
        // char must give login[1] back.
        char[] key = login[0].toCharArray();
        for (int i = 0; i < key.length; i++) {
            key[i] += 256;
        }
        char[] stored = FileUtils.getSes(activity, new String(key)).toCharArray();
        for (int i = 0; i < stored.length; i++) {
            stored[i] -= 256;
        }
        assertEquals(login[1], new String(stored));
        // The request sent on Createv2.SendUserID must carry the guest social type.
        assertEquals("GU_ZL", Wait.stub("last", "path", "/api.php#Createv2.SendUserID").optString("type"));
        // onKeyDown returns true for BACK, so the screen takes the key itself.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private OAuthCompleteListener formListener() throws Exception {
        // Reads LoginForm's private listener through reflection, so tests can call its callbacks
        // directly without tapping.
        Field field = LoginForm.class.getDeclaredField("listener");
        field.setAccessible(true);
        return (OAuthCompleteListener) field.get(activity.findViewById(R.id.login_form_1));
    }

    @Test
    public void zaloSignInPassesTheProfileNameOrNoneWhenItCannotBeRead() throws Exception {
        tap("ZALO");
        Wait.until(() -> logins.size() == 1);
        assertEquals("ZL", logins.get(0)[2]);
        // A ZALO sign-in passes "ZALO user " followed by the user ID as the display name.
        assertEquals("ZALO user " + logins.get(0)[0], logins.get(0)[3]);

        // Clears the stored OAuth state and opens a fresh screen, so the next callback goes to
        // that screen's form.
        ZaloOAuth.Instance.unauthenticate();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An OAuth completion built with a null fourth argument must give the observer an empty
        // display name.
        formListener().onGetOAuthComplete(new OauthResponse(7, "code", "ZALO", null, 0));
        Wait.until(() -> logins.size() == 2);
        assertEquals("", logins.get(1)[3]);
    }

    @Test
    public void facebookDataReachesTheObserversWhenPopupFails() {
        // Makes the Popup.show request fail. The FACEBOOK sign-in must still reach the observers.
        Wait.stub("fail", "path", "/api.php#Popup.show");
        tap("FACEBOOK");
        Wait.until(() -> logins.size() == 1);
        // The fb data text the observer gets must equal what FileUtils saved for the activity.
        assertEquals(FileUtils.getFbData(activity).toString(), logins.get(0)[4]);
    }

    @Test
    public void promotionHoldsTheObserversUntilItCloses() {
        // Stubs the popup to show, with a notify page, so a promotion dialog opens after sign-in.
        Wait.stub("popup", "show", "true", "notify", "http://m6-login.example/promo.html");
        tap("GUEST");
        // Waits for a dialog that is showing and whose text starts with "Close".
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Wait.textOf(ShadowDialog.getLatestDialog()).startsWith("Close"));
        // While that dialog is open, no observer has fired and the screen has not finished.
        assertTrue(logins.isEmpty());
        assertFalse(activity.isFinishing());
        // Dismissing the dialog releases the held login, and the screen then finishes.
        ShadowDialog.getLatestDialog().dismiss();
        Wait.until(() -> logins.size() == 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedAndFailedRequestsShowTheirCodes() {
        tap("GUEST");
        Wait.until(() -> logins.size() == 1);
        // Stubs the first guest user as locked, with no locked value given, and opens a new screen
        // to sign in again.
        Wait.stub("lock", "userID", logins.get(0)[0]);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap("GUEST");
        // The expected texts end in OK right after the message, so textOf includes the button
        // label. Here the error code is -5.
        Wait.until(() -> Wait.textOf(ShadowDialog.getLatestDialog()).contains("mã lỗi"));
        assertEquals("Đăng nhập Guest thất bại.\nAccount locked, mã lỗi: -5OK", Wait.textOf(ShadowDialog.getLatestDialog()));

        // Makes every /api.php request fail, so the ZINGME attempt shows a network error with code
        // 500.
        Wait.stub("fail", "path", "/api.php");
        tap("ZINGME");
        Wait.until(() -> Wait.textOf(ShadowDialog.getLatestDialog()).contains("ZingMe"));
        assertEquals("Đăng nhập ZingMe thất bại.\nLỗi kết nối mạng, mã lỗi: 500OK", Wait.textOf(ShadowDialog.getLatestDialog()));
        // Neither failed attempt reaches the observers; the single entry is the first guest
        // sign-in.
        assertEquals(1, logins.size());
    }

    @Test
    public void authenticationErrorsShowTheirMessageOrNothing() throws Exception {
        OAuthCompleteListener listener = formListener();
        // Error -1111 shows no dialog at all.
        listener.onAuthenError(-1111, "ignored");
        assertNull(ShadowDialog.getLatestDialog());
        // -1023 and -7 each show their own fixed text. The message passed in ("wrong" or "") never
        // appears in it.
        listener.onAuthenError(-1023, "wrong");
        assertEquals("Thông tin đăng nhập không chính xácOK", Wait.textOf(ShadowDialog.getLatestDialog()));
        listener.onAuthenError(-7, "");
        assertEquals("Có lỗi xảy ra, xin vui lòng thử lại.OK", Wait.textOf(ShadowDialog.getLatestDialog()));
    }
}
