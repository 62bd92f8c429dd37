/*
 * Reads app meta-data through MetaDataUtil and posts tracking reports to the M6 login URL. Each
 * report carries the first-install value from M6_Installation. Nothing is returned, and a failure
 * is only printed.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Installation;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.tool.etc.MetaDataUtil;

import org.apache.http.Header;

public class LogIUtils {
    /** A value of the app's settings (manifest meta-data). */
    public static String retrieveKey(Context context, String key) {
        return MetaDataUtil.readMetaDataFromApplication(context, key);
    }

    /** Reports a login of this user and type to the tracking server. */
    public static void sendLog(String userId, String type, Context context) {
        // Form fields of the tracking call. "do" selects the server action.
        RequestParams params = new RequestParams();
        params.put("do", "Tracking.submitTracking");
        params.put("userID", userId);
        params.put("type", type);
        params.put("package", context.getPackageName());
        // Creates the installation file on the first call ever, and throws unchecked if that
        // fails.
        params.put("firstInstallTime", M6_Installation.id(context));
        // Fire-and-forget: the call returns at once and the response is ignored.
        M6_HTTPModel.doPost(Constants.getURL(), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // No retry, so a failed report is lost.
                System.out.println("sendLog failed: " + error);
            }
        });
    }
}
