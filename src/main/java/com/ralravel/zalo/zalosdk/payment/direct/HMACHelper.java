/*
 * Computes an HMAC with javax.crypto.Mac and formats each byte as two lower-case hex digits.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC of a text with a key, in lower-case hex. */
public class HMACHelper {
    /**
     * Names that Mac.getInstance accepts on standard JVMs and Android.
     */
    public static final List<String> HMACS = Arrays.asList("HmacMD5", "HmacSHA256", "HmacSHA1", "HmacSHA512");

    public static String HMacHexStringEncode(String algorithm, String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            // Both key and data are taken as UTF-8 bytes.
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm name, gives an empty string rather than an
            // exception.
            return "";
        }
    }
}
