package com.android.m6.guestlogin.model;

import java.security.MessageDigest;

/** The M6 request signature: MD5, in hex, of the values joined by '|' and the shared key. */
public class M6_Signature {
    private static final String KEY = "m6-request-key";

    public static String sign(String[] values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            text.append(value).append('|');
        }
        text.append(KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
