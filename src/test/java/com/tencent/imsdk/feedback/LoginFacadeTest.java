/*
 * Drives a guest login end to end through the static IMLogin facade. It initializes the facade,
 * selects the channel and logs out any old session, then logs in asynchronously and polls until
 * the result reports success. It then checks that channel instances are cached by name and that an
 * unknown channel name is refused without changing the current channel or result. Last, it checks
 * that quickLogin on the same instance hands back the same openId.
 */
package com.tencent.imsdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFacadeTest {

    @Test
    public void guestChannelLogsInThroughTheFacade() {
        IMLogin.initialize(RuntimeEnvironment.getApplication());
        assertTrue(IMLogin.setChannel("Guest"));
        assertEquals("Guest", IMLogin.getChannel());
        IMLoginBase guest = IMLogin.getInstance("Guest");
        assertSame(guest, IMLogin.getInstance("Guest"));
        // Logging out first makes the login below start with no session, so the wait sees a result
        // produced by this test.
        guest.logout();

        IMLogin.login();
        // The login answer comes through the main looper, so the test polls with Wait.until rather
        // than reading the result at once.
        Wait.until(() -> IMLogin.getLoginResult().retCode == IMErrorDef.SUCCESS);
        String openId = IMLogin.getLoginResult().openId;
        assertNotNull(openId);
        assertTrue(guest.isLogin());
        // The stub server records the last request to /auth/login, and the test expects it to have
        // carried iGameId 1001.
        assertEquals("1001", Wait.stub("last", "path", "/auth/login").optString("iGameId"));
        // A refused channel name must leave the current channel and the openId of the last login
        // as they were.
        assertFalse(IMLogin.setChannel("Nobody"));
        assertEquals("Guest", IMLogin.getChannel());
        assertEquals(openId, IMLogin.getLoginResult().openId);

        IMLoginResult[] quick = new IMLoginResult[1];
        guest.quickLogin(new IMCallback<IMLoginResult>() {
            public void onSuccess(IMLoginResult result) { quick[0] = result; }
            public void onCancel() { }
            public void onError(IMException exception) { }
        });
        // quick[0] is read right after the call with no waiting, so quickLogin is expected to
        // answer before it returns.
        assertEquals(openId, quick[0].openId);
    }
}
