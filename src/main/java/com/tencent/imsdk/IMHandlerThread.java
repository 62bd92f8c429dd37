package com.tencent.imsdk;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One worker thread with a Looper, for the IMSDK's background calls.
 */
public class IMHandlerThread {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("IMHandlerThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
