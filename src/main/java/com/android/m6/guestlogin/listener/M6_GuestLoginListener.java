/*
 * Callback for a guest login: onResult carries the account, and onError carries a code and a text.
 */
package com.android.m6.guestlogin.listener;

public interface M6_GuestLoginListener {
    void onResult(String userID, String userName, String sessionId, int isMaping);

    void onError(String errorCode, String description);
}
