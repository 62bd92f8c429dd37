/*
 * Called by GrossPromotion when its promotion dialog closes by any route.
 */
package com.android.m6.guestlogin.listener;

public interface M6_PromotionListener {
    void onCancel();
}
