package com.android.m6.guestlogin.listener;

import com.loopj.android.http.AsyncHttpResponseHandler;

/** The answer of an M6 server request, on the served loopj client's callbacks. */
public abstract class M6_HTTPListener extends AsyncHttpResponseHandler {
}
