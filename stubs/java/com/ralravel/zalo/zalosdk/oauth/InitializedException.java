// Stand-in for the Zalo sign-in SDK (not rebuilt): thrown when the SDK is used before it is set up.
package com.ralravel.zalo.zalosdk.oauth;

public class InitializedException extends RuntimeException {
    public InitializedException(String message) {
        super(message);
    }
}
