package com.tencent.imsdk.tool.net;

/** The served loopj response handler under the IMSDK's name. */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
