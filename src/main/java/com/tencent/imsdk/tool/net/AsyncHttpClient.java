package com.tencent.imsdk.tool.net;

/** The served loopj client under the IMSDK's name; its URLs come encoded, so loopj leaves them as they are. */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
    public AsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
        setURLEncodingEnabled(false);
    }
}
