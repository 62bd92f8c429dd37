/*
 * A thin wrapper over android.util.Log that tags every line "IMSDK". d takes any object and logs
 * String.valueOf of it, so null prints as "null".
 */
package com.tencent.imsdk.tool.etc;

import android.util.Log;

public class IMLogger {
    private static final String TAG = "IMSDK";

    public static void d(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
