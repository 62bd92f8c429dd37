/*
 * Robolectric tests for the Zalo pay path. Each test drives APZaloPay.gotoPay or the SO6Wallet
 * screen, answers the dialogs they raise with server replies stubbed and buttons pressed through
 * the Wait helper, and checks what reaches the pay hub's handler or the wallet listener. Refusals
 * and failures are expected to reach the hub as what 17 with arg1 -1, and a confirmed payment as
 * 16 with the amount. setUp registers a fresh activity and request on the APPayMananger singleton
 * before each test. The @After hook resets the shared ZaloPaymentService flag so that a paid test
 * cannot leak into the next one.
 */
package com.tencent.midas.oversea.business.payhub.zalo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.ralravel.zalo.zalosdk.payment.direct.HMACHelper;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentItem;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.tencent.imsdk.feedback.Wait;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import vn.com.quadeno.so6wallet.SO6Wallet;
import vn.com.quadeno.so6wallet.SO6WalletListener;

@RunWith(RobolectricTestRunner.class)
public class APZaloPayTest {
    /**
     * Each hub message as "what:arg1", so the tests compare plain strings such as "17:-1" or
     * "16:10".
     */
    private final List<String> hub = new ArrayList<>();
    /**
     * Wallet listener outcomes in arrival order; it is never cleared, so later checks in one test
     * index past earlier entries.
     */
    private final List<String> wallet = new ArrayList<>();
    private Activity activity;
    private APMidasGameRequest request;
    private String user;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        APPayMananger.singleton().setApplicationContext(activity);
        // A per-test user id, so replies stubbed with this UserID belong only to this test's
        // request.
        user = "user" + System.nanoTime();
        request = new APMidasGameRequest();
        request.offerId = "1450";
        request.zoneId = "1";
        request.extendInfo.userExtend = user;
        APPayMananger.singleton().setCurBaseRequest(request);
    }

    @After
    public void unpaid() {
        ZaloPaymentService.Instance.setPaidForTest(false);
    }

    private APZaloPay gotoPay(String num) {
        GoodsItem goods = new GoodsItem();
        goods.num = num;
        goods.productid = "gem";
        ChannelItem channel = new ChannelItem();
        channel.id = "zalo";
        APZaloPay pay = new APZaloPay();
        // List.add returns true, so the callback counts every message as handled.
        pay.gotoPay(activity, new Handler(Looper.getMainLooper(), msg -> hub.add(msg.what + ":" + msg.arg1)), channel, goods,
                "VN", "VND", false);
        return pay;
    }

    private Dialog dialogSaying(String text) {
        // Polls until the newest dialog's text contains the phrase, then returns that dialog for a
        // button press.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && Wait.textOf(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private void show(String amount) {
        SO6Wallet.initialize(new SO6WalletListener() {
            public void onWalletSuccess() { wallet.add("success"); }
            public void onWalletFailure() { wallet.add("failure"); }
            public void onWalletCancelled() { wallet.add("cancelled"); }
        }, false);
        SO6Wallet.show(activity, user, "so6", "1", amount, "gem", "bill1", "offerid%3D1450", "key", 4305204L);
    }

    @Test
    public void unpaidZaloPaymentEndsInAFailureForThePayHub() {
        // Stubs a balance of 4 against a price of 10, which should produce the shortfall dialog
        // "holds 4 of 10".
        Wait.stub("balance", "UserID", user, "Balance", "4");
        gotoPay("10");
        Dialog confirm = dialogSaying("holds 4 of 10");
        // The last /wallet/balance request, as the Wait helper returns it, must have carried
        // Amount 10 and GameID so6.
        assertEquals("10", Wait.stub("last", "path", "/wallet/balance").optString("Amount"));
        assertEquals("so6", Wait.stub("last", "path", "/wallet/balance").optString("GameID"));
        Wait.press(confirm, "OK");
        Wait.press(dialogSaying("Zalo - giao dịch thất bại"), "OK");
        // ZaloPaymentService answers FAIL when unpaid, so the hub is expected to get 17:-1.
        Wait.until(() -> hub.contains("17:-1"));
    }

    @Test
    public void paidZaloPaymentIsConfirmedByTheStatusQuery() {
        ZaloPaymentService.Instance.setPaidForTest(true);
        gotoPay("10");
        // Paid at the service, but the status query has no "paid" stub for this user yet, so the
        // first attempt ends as not received.
        Wait.press(dialogSaying("Payment of 10 not received"), "OK");
        Wait.until(() -> hub.contains("17:-1"));
        Wait.stub("paid", "UserID", user);
        gotoPay("10");
        Wait.press(dialogSaying("Payment of 10 received"), "OK");
        // After the "paid" stub, the second attempt confirms, and arg1 carries the amount 10.
        Wait.until(() -> hub.contains("16:10"));
    }

    @Test
    public void smallAmountsAndMissingUsersAreRefusedBeforeTheWallet() {
        gotoPay("0");
        // A goods count of 0 is refused straight away with 17:-1.
        Wait.until(() -> hub.contains("17:-1"));
        request.extendInfo.userExtend = "";
        gotoPay("10");
        Wait.until(() -> hub.size() == 2);
        assertEquals("17:-1", hub.get(1));
        // Neither refusal may open a Zalo dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> Wait.textOf(d).contains("Zalo")));
    }

    @Test
    public void queriesStopAfterSixRetries() {
        APZaloPay pay = gotoPay("0");
        // The "0" refusal sends one message first, so the retries below start from a hub of size
        // 1.
        Wait.until(() -> hub.size() == 1);
        for (int i = 0; i < 7; i++) {
            pay.getUIHandler().sendEmptyMessage(57);
            Wait.until(() -> true);
        }
        // Seven query messages are sent: six are answered with 16:0, and the seventh ends in
        // 17:-1.
        assertEquals(6, hub.stream().filter("16:0"::equals).count());
        assertEquals("17:-1", hub.get(hub.size() - 1));
    }

    @Test
    public void walletAnswersEndAsTheirCodesSay() {
        Wait.stub("balance", "UserID", user, "Balance", "50");
        show("20");
        Wait.press(dialogSaying("Paid 20 from the wallet"), "OK");
        assertEquals("success", wallet.get(0));

        Wait.stub("balance", "UserID", user, "Balance", "5");
        show("20");
        Wait.press(dialogSaying("holds 5 of 20"), "Cancel");
        assertEquals("cancelled", wallet.get(1));

        // Amount 0 is rejected before any balance check, yet the listener still reports cancelled.
        show("0");
        Wait.press(dialogSaying("Invalid amount"), "OK");
        assertEquals("cancelled", wallet.get(2));

        // A failed balance request shows the network-check message and also ends as cancelled.
        Wait.stub("fail", "path", "/wallet/balance");
        show("20");
        dialogSaying("kiểm tra kết nối mạng");
        assertEquals("cancelled", wallet.get(3));
    }

    @Test
    public void aPaymentStillProcessingIsQueriedOnceMore() {
        ZaloPaymentService.Instance.setPaidForTest(true);
        // Queues two ErrorCode -1 answers for the memcache stub; a payment still processing is
        // expected to end as a failure.
        Wait.stub("memcache", "ErrorCode", "-1");
        Wait.stub("memcache", "ErrorCode", "-1");
        show("20");
        Wait.press(dialogSaying("Giao dịch đang được xử lí"), "OK");
        assertEquals("failure", wallet.get(0));
    }

    @Test
    public void paymentMacIsAnHmacOfTheItems() {
        ZaloPaymentItem item = new ZaloPaymentItem();
        item.itemID = "gem";
        item.itemName = "Gem";
        item.itemPrice = 100;
        item.itemQuantity = 2;
        // The item MAC input is id, name, price and quantity joined with dots.
        assertEquals("gem.Gem.100.2", SO6Wallet.buildItemMac(item));
        // Checks HMACHelper's HmacSHA256 hex output for a fixed key and text against a known
        // digest.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                HMACHelper.HMacHexStringEncode("HmacSHA256", "key", "The quick brown fox jumps over the lazy dog"));
    }
}
