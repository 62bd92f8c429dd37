/*
 * Looks up one manifest meta-data entry of the running app through PackageManager with
 * GET_META_DATA.
 */
package com.tencent.imsdk.tool.etc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {
    /** The application's meta-data value as text, or null when it is missing. */
    public static String readMetaDataFromApplication(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // Values that are not text come back as their text, so an integer 5 reads as "5" and a
            // boolean true as "true".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
