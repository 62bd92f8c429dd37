package com.ralravel.zalo.zalosdk.payment.direct;

/** One item of a Zalo payment. */
public class ZaloPaymentItem {
    public String itemID;
    public String itemName;
    public long itemPrice;
    public int itemQuantity;
}
