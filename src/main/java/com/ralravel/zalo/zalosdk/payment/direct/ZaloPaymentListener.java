/*
 * Payment callbacks; onComplete's wrapper code is one of the three constants.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public interface ZaloPaymentListener {
    int ZAC_RESULTCODE_SUCCESS = 1;
    int ZAC_RESULTCODE_PROCESSING = 0;
    int ZAC_RESULTCODE_FAIL = -1;

    void onComplete(ZaloPaymentWraper paymentWraper);

    void onSMSCallBack(String appTranxID);

    void onCancel();
}
