/*
 * A request runs in a Runnable that builds the query URL, reads the whole body as UTF-8 and turns
 * any failure into an IMException. A second Runnable then calls onSuccess or onError. syncMode is
 * read at the moment get is called.
 */
package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * GETs a URL with query parameters and hands the body to the callback: on the caller's thread in
 * sync mode, else from a thread of its own on the looper of the thread that asked (or on that
 * thread, if the asker has no looper).
 */
public class IMHttpClient {
    private boolean syncMode = false;

    public void setSyncMode(boolean syncMode) {
        this.syncMode = syncMode;
    }

    public void get(final String url, final HashMap<String, String> params, final IMCallback<String> callback) {
        // Captured on the asking thread before the worker starts. If that thread has no looper
        // this is null, and the callback then runs on the worker thread itself.
        final Looper looper = syncMode ? null : Looper.myLooper();
        Runnable request = new Runnable() {
            @Override
            public void run() {
                String body = null;
                IMException error = null;
                try {
                    StringBuilder query = new StringBuilder(url);
                    char separator = url.contains("?") ? '&' : '?';
                    // The entries come in HashMap order, so the parameter order in the URL is not
                    // fixed.
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
                        separator = '&';
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200, such as 404, becomes the message "http status
                    // 404" and then a NETWORK error.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("http status " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which stops the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    body = out.toString("UTF-8");
                } catch (Exception e) {
                    // Every failure here, including a bad URL, a 10-second timeout or a null
                    // params map, is reported as NETWORK with the exception's message.
                    error = new IMException(IMErrorDef.NETWORK, e.getMessage());
                }
                // Effectively final copies, so the inner Runnable can use them.
                final String result = body;
                final IMException failure = error;
                Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onError(failure);
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                };
                if (looper == null) {
                    answer.run();
                } else {
                    new Handler(looper).post(answer);
                }
            }
        };
        if (syncMode) {
            request.run();
        } else {
            new Thread(request).start();
        }
    }
}
