package com.tencent.imsdk;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;

/**
 * Work that needs an activity of its own: onPreProxy runs first, onPostProxy gets the proxy
 * activity, and the activity's results come to onActivityResult.
 */
public abstract class IMProxyTask {
    protected final Context context;

    public IMProxyTask(Context context) {
        this.context = context;
    }

    public abstract void onPreProxy();

    public abstract void onPostProxy(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
