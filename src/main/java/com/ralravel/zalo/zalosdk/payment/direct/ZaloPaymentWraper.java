package com.ralravel.zalo.zalosdk.payment.direct;

/** The outcome of a Zalo payment: a result code and the amount paid. */
public class ZaloPaymentWraper {
    public int code;
    public long amount;

    public ZaloPaymentWraper(int code, long amount) {
        this.code = code;
        this.amount = amount;
    }
}
