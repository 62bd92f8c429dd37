/*
 * Reads two integers from manifest meta-data into static fields. initialize must run before the
 * getters, which return 0 until then.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.tool.etc.MetaDataUtil;

import android.content.Context;

/**
 * The game's settings, read from the manifest's meta-data.
 */
public class IMConfig {
    private static int gameId;
    private static int feedbackGameId;

    public static void initialize(Context context) {
        gameId = parse(MetaDataUtil.readMetaDataFromApplication(context, "com.tencent.imsdk.GameId"));
        feedbackGameId = parse(MetaDataUtil.readMetaDataFromApplication(context, "com.tencent.imsdk.FeedbackGameId"));
    }

    /**
     * parseInt throws NumberFormatException for null or non-numeric text, so a missing or bad
     * entry such as "abc" becomes 0.
     */
    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getGameId() {
        return gameId;
    }

    public static int getFeedbackGameId() {
        return feedbackGameId;
    }
}
