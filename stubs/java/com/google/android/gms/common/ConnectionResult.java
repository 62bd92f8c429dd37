// Stand-in for Google Play services (sign-in service, not rebuilt): a failed connection. Its
// resolution is the account picker.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.auth.AccountPickerActivity;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Throws when there is no resolution; Play services' ConnectionResult simply returns in
        // that case.
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("no resolution for " + errorCode);
        }
        activity.startActivityForResult(new Intent(activity, AccountPickerActivity.class), requestCode);
    }
}
