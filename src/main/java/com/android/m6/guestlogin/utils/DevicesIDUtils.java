package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/** A device id made from the build's fields and the Android id. */
public class DevicesIDUtils {
    public static String getUniquePsuedoID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + androidId;
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
    }
}
