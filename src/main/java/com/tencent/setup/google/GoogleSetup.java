/*
 * check() returns 0 once initialize has been given a non-null context, and NOT_INITIALIZED
 * otherwise. The callback method reports success or a system error based on check() alone; its
 * code argument only goes into the error text.
 */
package com.tencent.setup.google;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;

/** Tells whether Google sign-in can run (check() is 0) and reports what it cannot fix. */
public class GoogleSetup {
    public static final int NOT_INITIALIZED = 1;
    private Context context;

    public boolean initialize(Context context) {
        this.context = context;
        // A null context is stored as well, so it returns false and sets check() back to
        // NOT_INITIALIZED.
        return context != null;
    }

    public int check() {
        return context == null ? NOT_INITIALIZED : 0;
    }

    public void fix(int code, IMCallback<IMResult> callback) {
        if (check() == 0) {
            callback.onSuccess(new IMResult(IMErrorDef.SUCCESS, "SUCCESS"));
        } else {
            callback.onError(new IMException(IMErrorDef.SYSTEM, "google setup cannot fix " + code));
        }
    }
}
