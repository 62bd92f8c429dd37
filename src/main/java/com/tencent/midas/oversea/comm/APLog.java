/*
 * Passes tagged messages straight to the Android log at info or warning level.
 */
package com.tencent.midas.oversea.comm;

import android.util.Log;

public class APLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
