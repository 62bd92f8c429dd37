/*
 * Keeps one static, shared list of login listeners that other code fills and walks. ArrayList has
 * no locking, so add and notify on one thread.
 */
package com.android.m6.guestlogin;

import org.json.JSONObject;

import java.util.ArrayList;

/** The game's observers of a finished login. */
public class M6_LoginManager {
    public static ArrayList<OnLoginListener> observers = new ArrayList<OnLoginListener>();

    public interface OnLoginListener {
        /**
         * Receives the account's ids, its channel type, the saved Facebook data, an OAuth code and
         * the name to show.
         */
        void onLoginSuccessful(String userID, String userName, String sessionID, String socialType,
                JSONObject fbData, String oauthCode, String displayName);
    }
}
