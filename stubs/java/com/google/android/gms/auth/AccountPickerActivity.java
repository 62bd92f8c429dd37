// Stand-in for Google Play services (sign-in service, not rebuilt): the account picker that a
// failed connection's resolution opens. It signs in this device's account and returns RESULT_OK.
package com.google.android.gms.auth;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;

public class AccountPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        GoogleApiClient.signedInAccount = "g" + Math.abs(String.valueOf(androidId).hashCode());
        setResult(RESULT_OK);
        finish();
    }
}
