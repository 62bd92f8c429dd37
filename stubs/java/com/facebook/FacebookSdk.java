// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the members the project calls.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
