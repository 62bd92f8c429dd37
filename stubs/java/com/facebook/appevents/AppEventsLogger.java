// Stand-in for Facebook's app events logger (not rebuilt): the members the project calls, logging only.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEvents", "activate " + context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String event) {
        Log.d("AppEvents", event);
    }
}
