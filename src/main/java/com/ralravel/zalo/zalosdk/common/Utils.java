/*
 * True only when external storage state is MEDIA_MOUNTED, which means readable and writable. A
 * read-only mount gives false.
 */
package com.ralravel.zalo.zalosdk.common;

import android.os.Environment;

public class Utils {
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
