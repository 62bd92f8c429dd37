/*
 * Stores strings in one private SharedPreferences file, keyed by caller-chosen names. The Facebook
 * token and expiry are saved together as a single JSON text under their own key.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** The login's session values, kept in the app's preferences. */
public class FileUtils {
    private static final String PREFERENCES = "m6_session";
    private static final String FB_DATA = "fbData";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean storeSes(Context context, String value, String key) {
        // commit() writes synchronously and returns whether the write succeeded, so avoid calling
        // this on the UI thread.
        return preferences(context).edit().putString(key, value).commit();
    }

    public static String getSes(Context context, String key) {
        // A key that was never stored gives an empty string, not null.
        return preferences(context).getString(key, "");
    }

    public static void saveFbData(Context context, String token, long expire) {
        try {
            // The stored text has the shape {"accessToken":token,"expireTime":expire}.
            storeSes(context, new JSONObject().put("accessToken", token).put("expireTime", expire).toString(), FB_DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The saved Facebook token and expiry, or null when none was saved. */
    public static JSONObject getFbData(Context context) {
        try {
            // Any stored text that is not a JSON object makes the parse throw, which also yields
            // null.
            return new JSONObject(getSes(context, FB_DATA));
        } catch (JSONException e) {
            return null;
        }
    }
}
