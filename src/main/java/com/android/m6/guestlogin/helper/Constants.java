package com.android.m6.guestlogin.helper;

/**
 * The M6 servers' addresses are host names that the stubs' hosts file maps to this machine.
 */
public class Constants {
    public static final String GAME_ID = "m6_game";
    public static final String LOGIN_CHANNEL = "login_channel";
    public static final String KEY_DISPLAY_NAME = "displayName";
    public static final String WALLET_BALANCE = "http://m6-wallet.example/wallet/balance";
    public static final String WALLET_MEMCACHE = "http://m6-wallet.example/wallet/memcache";
    public static final String PRIVATE_KEY_1 = "m6-wallet-item-key";

    public static String getURL() {
        return "http://m6-login.example/api.php";
    }
}
