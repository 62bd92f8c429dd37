/*
 * Reads a value stored in the app's files directory and caches it in a static field. On the first
 * call ever, the file is created holding System.currentTimeMillis() as decimal text. Every later
 * call returns that text.
 */
package com.android.m6.guestlogin.model;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/** The time of the first start on this installation, kept in a file once made. */
public class M6_Installation {
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Cache filled on the first successful call. The method is synchronized, so two threads cannot
     * both create the file.
     */
    private static String id;

    public static synchronized String id(Context context) {
        if (id == null) {
            File file = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(Long.toString(System.currentTimeMillis()).getBytes());
                    out.close();
                }
                RandomAccessFile in = new RandomAccessFile(file, "r");
                // The file is read whole, and its length is assumed to fit in an int.
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                id = new String(bytes);
            } catch (IOException e) {
                // I/O failure is rethrown unchecked, so callers such as LogIUtils.sendLog fail
                // with it.
                throw new RuntimeException(e);
            }
        }
        return id;
    }
}
