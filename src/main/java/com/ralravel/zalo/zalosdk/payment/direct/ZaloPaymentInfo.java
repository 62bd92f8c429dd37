/*
 * A plain holder of the order fields. Nothing here computes mac.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import java.util.ArrayList;
import java.util.List;

/** A Zalo payment order; mac signs its fields. */
public class ZaloPaymentInfo {
    public long appID;
    public String appTranxID;
    public long appTime;
    public long amount;
    public long suggestAmount;
    public String description;
    public String embedData;
    public String mac;
    public String skuID;
    public String payType;
    public String appUser;
    /**
     * Starts as an empty list, so items can be added without setting it first.
     */
    public List<ZaloPaymentItem> items = new ArrayList<ZaloPaymentItem>();
}
