// Stand-in for the Facebook SDK (sign-in service, not rebuilt): a finished login.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
