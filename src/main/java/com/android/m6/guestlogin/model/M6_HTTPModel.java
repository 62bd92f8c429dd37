/*
 * Sends form POSTs through loopj AsyncHttpClient, which delivers results to the listener's
 * callbacks.
 */
package com.android.m6.guestlogin.model;

import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/** POSTs to the M6 servers over the served loopj client. */
public class M6_HTTPModel {
    /**
     * One shared client serves every plain doPost call.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void doPost(String url, RequestParams params, M6_HTTPListener listener) {
        client.post(url, params, listener);
    }

    /**
     * Makes a new client per call so the timeout does not affect the shared one. setTimeout takes
     * milliseconds, so 30 seconds becomes 30000.
     */
    public static void doPostWithTimeOut(int seconds, String url, RequestParams params, M6_HTTPListener listener) {
        AsyncHttpClient timed = new AsyncHttpClient();
        timed.setTimeout(seconds * 1000);
        timed.post(url, params, listener);
    }
}
