package com.android.m6.guestlogin.utils;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Lets a page's alerts through without a window: they are logged and confirmed. */
public class JsWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        System.out.println("js alert: " + message);
        result.confirm();
        return true;
    }
}
