// Stand-in for the AppsFlyer tracking SDK (not rebuilt): the members the project calls, logging only.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    public static void sendTrackingWithEvent(Context context, String event, String value) {
        Log.d("AppsFlyer", event + " " + value);
    }

    public static void setCustomerUserId(String userId) {
        Log.d("AppsFlyer", "customer " + userId);
    }
}
