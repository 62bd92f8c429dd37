/*
 * URL-encodes text in UTF-8 as many times as asked.
 */
package com.tencent.midas.oversea.comm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class APTools {
    /** URL-encodes the text the given number of times. */
    public static String urlEncode(String value, int times) {
        try {
            // Each pass encodes the previous result, so with times 2 a space becomes + and then
            // %2B. A times of 0 or below returns the input as it is.
            for (int i = 0; i < times; i++) {
                value = URLEncoder.encode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            APLog.w("APTools", e.toString());
        }
        return value;
    }
}
