package com.tencent.midas.oversea.comm;

public class APTypeChange {
    /** The number in the text, or 0 when it is not one. */
    public static int StringToInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
