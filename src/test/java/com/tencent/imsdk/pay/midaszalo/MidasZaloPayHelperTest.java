/*
 * Tests MidasZaloPayHelper against a listener that records the kind of each callback in calls and
 * its response in responses, so tests can check both the order and the count. Before each test,
 * setUp builds an activity, initializes the IMLogin facade with it, and gives a new helper that
 * activity and the listener. The tests cover which buy types in the extend JSON reach the
 * listener, which requests with missing or invalid data report nothing, and how a logged-in
 * player's channel user id stands in for a missing zaloUserID. They also cover the success and
 * error answers of the sku and mp queries.
 */
package com.tencent.imsdk.pay.midaszalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MidasZaloPayHelperTest {
    /**
     * Filled by all four callbacks in call order; responses gets an entry for every callback
     * except onLoginExpiry.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<IMPayResponseInfo> responses = new ArrayList<>();
    private final IMPayListener listener = new IMPayListener() {
        public void onLoginExpiry() { calls.add("expiry"); }
        public void onPayCallBack(IMPayResponseInfo r) { calls.add("pay"); responses.add(r); }
        public void onGetMpCallBack(IMPayResponseInfo r) { calls.add("mp"); responses.add(r); }
        public void onGetSkuCallBack(IMPayResponseInfo r) { calls.add("sku"); responses.add(r); }
    };
    private Activity activity;
    private MidasZaloPayHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMLogin.initialize(activity);
        helper = new MidasZaloPayHelper();
        helper.init(activity, "");
        helper.setPayListener(listener);
    }

    /**
     * Puts the buy type under bugGameOrGoodsOrMonth, next to fixed zaloUserID and zaloChannelID
     * values; buy is pasted in unescaped, so it must not contain quotes.
     */
    private IMPayRequestInfo request(String buy) {
        IMPayRequestInfo info = new IMPayRequestInfo();
        info.appId = "1450";
        info.productID = "gem";
        info.extend = "{\"bugGameOrGoodsOrMonth\":\"" + buy + "\",\"zaloUserID\":\"z1\",\"zaloChannelID\":\"3\"}";
        return info;
    }

    @Test
    public void gameAndMonthPurchasesReachTheListenerAndGoodsIsNotSupported() {
        // Three requests are expected to give only two pay callbacks; as the test name states,
        // goods is the unsupported type and produces none.
        helper.pay(request("Game"));
        helper.pay(request("month"));
        helper.pay(request("goods"));
        assertEquals(List.of("pay", "pay"), calls);
        // The test expects resultCode -1 on the first answer, and payChannel "zalo" with the
        // message "not paid" on the second.
        assertEquals(-1, responses.get(0).resultCode);
        assertEquals("zalo", responses.get(1).payChannel);
        assertEquals("not paid", responses.get(1).resultMsg);
    }

    @Test
    public void purchasesWithoutAUserBuyTypeOrJsonStartNothingAndALoggedInPlayerFillsTheGaps() {
        // This helper was never initialized and has no listener, so the call must not throw and
        // records nothing.
        new MidasZaloPayHelper().pay(request("game"));
        // The guest channel is selected and logged out, so no logged-in player exists while the
        // next four requests are made.
        IMLogin.setChannel("Guest");
        IMLogin.getInstance("Guest").logout();
        helper.pay(request("game"));
        IMPayRequestInfo notJson = request("game");
        notJson.extend = "not json";
        helper.pay(notJson);
        IMPayRequestInfo noExtend = request("game");
        noExtend.extend = "";
        helper.pay(noExtend);
        IMPayRequestInfo noBuyType = request("game");
        noBuyType.extend = "{\"zaloUserID\":\"z1\"}";
        helper.pay(noBuyType);
        // Only one of the four calls on helper is expected to report; per the test name, the
        // not-JSON, empty-extend and no-buy-type requests start nothing.
        assertEquals(List.of("pay"), calls);

        // A successful login result with channelUserId "z9" set on the guest instance acts as the
        // logged-in player.
        IMLoginResult player = new IMLoginResult();
        player.retCode = IMErrorDef.SUCCESS;
        player.channelUserId = "z9";
        IMLogin.getInstance("Guest").setLoginResult(player);
        // A new helper is set up after the player exists, and the two incomplete requests are sent
        // to it.
        MidasZaloPayHelper fresh = new MidasZaloPayHelper();
        fresh.init(activity, "");
        fresh.setPayListener(listener);
        fresh.pay(noExtend);
        IMPayRequestInfo noUser = request("game");
        noUser.extend = "{\"bugGameOrGoodsOrMonth\":\"game\"}";
        fresh.pay(noUser);
        IMLogin.getInstance("Guest").logout();
        // With a player logged in, the empty-extend request and the request without zaloUserID
        // both reach the listener, bringing the total to three pay calls.
        assertEquals(List.of("pay", "pay", "pay"), calls);
    }

    @Test
    public void skuAndMpQueriesReportSuccessAndErrors() throws Exception {
        // A successful sku answer carries a JSON array whose first entry has payChannel "zalo".
        helper.getSkuDetails(request("game"));
        assertEquals(IMErrorDef.SUCCESS, responses.get(0).resultCode);
        assertEquals("zalo", new JSONArray(responses.get(0).resultMsg).getJSONObject(0).getString("payChannel"));

        helper.getMp(request("game"));
        assertEquals(IMErrorDef.SUCCESS, responses.get(1).resultCode);
        // The mp answer is expected to repeat the request's appId as offerid.
        assertTrue(responses.get(1).resultMsg.contains("\"offerid\":\"1450\""));

        IMPayRequestInfo noOffer = request("game");
        // With an empty appId, both queries still answer through their own callbacks in order,
        // each with a SYSTEM error code.
        noOffer.appId = "";
        helper.getSkuDetails(noOffer);
        helper.getMp(noOffer);
        assertEquals(List.of("sku", "mp", "sku", "mp"), calls);
        assertEquals(IMErrorDef.SYSTEM, responses.get(2).resultCode);
        assertEquals(IMErrorDef.SYSTEM, responses.get(3).resultCode);
    }
}
