/*
 * A checked exception carrying a numeric code, such as an IMErrorDef value, and an optional
 * message.
 */
package com.tencent.imsdk;

public class IMException extends Exception {
    public int code;

    public IMException(int code) {
        this(code, null);
    }

    public IMException(int code, String message) {
        super(message);
        this.code = code;
    }
}
