/*
 * Keeps one shared instance, reached through singleton(), that carries the current request and the
 * app-wide context. Whichever step sets them first hands them on to the pay steps that read them
 * later.
 */
package com.tencent.midas.oversea.business;

import android.content.Context;

import com.tencent.midas.oversea.api.request.APMidasBaseRequest;

/** What the pay hub keeps for the pay channels: the current request and the app's context. */
public class APPayMananger {
    private static final APPayMananger instance = new APPayMananger();
    private APMidasBaseRequest curBaseRequest;
    private Context applicationContext;

    public static APPayMananger singleton() {
        return instance;
    }

    public APMidasBaseRequest getCurBaseRequest() {
        return curBaseRequest;
    }

    public void setCurBaseRequest(APMidasBaseRequest request) {
        curBaseRequest = request;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        // Keeps the application context of what it is given, not the object itself, so an activity
        // passed in is not the one held. A null context throws here.
        applicationContext = context.getApplicationContext();
    }
}
