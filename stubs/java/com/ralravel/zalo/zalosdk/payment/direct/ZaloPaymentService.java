// Stand-in for the Zalo payment service (billing, not rebuilt). It answers unpaid; only a test's own
// call to setPaidForTest makes it answer paid, with the suggested amount.
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;

public class ZaloPaymentService {
    public static final ZaloPaymentService Instance = new ZaloPaymentService();
    private boolean paid = false;

    public void setPaidForTest(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, ZaloPaymentInfo info, ZaloPaymentListener listener) {
        if (paid) {
            listener.onComplete(new ZaloPaymentWraper(ZaloPaymentListener.ZAC_RESULTCODE_SUCCESS, info.suggestAmount));
        } else {
            listener.onComplete(new ZaloPaymentWraper(ZaloPaymentListener.ZAC_RESULTCODE_FAIL, 0));
        }
    }
}
