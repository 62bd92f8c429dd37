/*
 * A static front for login. It maps a channel name to its implementation class name, fetches that
 * instance from IMModules, and initializes it with the stored context the first time it is fetched
 * under that context. setChannel picks the channel that login and getLoginResult then use, and
 * login only logs the outcome. If a channel is fetched before initialize, it is returned
 * uninitialized and is initialized on a later fetch, once a context is stored.
 */
package com.tencent.imsdk.sns.api;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The login facade: a channel name leads to its IMLoginBase class, created once by IMModules.
 */
public class IMLogin {
    private static final HashMap<String, String> CHANNEL_CLASSES = new HashMap<String, String>();

    static {
        CHANNEL_CLASSES.put("Guest", "com.tencent.imsdk.guest.login.GuestLogin");
        CHANNEL_CLASSES.put("Facebook", "com.tencent.imsdk.facebook.login.FacebookLogin");
        CHANNEL_CLASSES.put("Google", "com.tencent.imsdk.google.login.GoogleLogin");
    }

    private static Context context;
    private static String channel;
    /**
     * Holds the names initialized under the current context. add returns false on a repeat, which
     * keeps initialize to one call per channel.
     */
    private static final HashSet<String> initializedChannels = new HashSet<String>();

    /** A new context initializes each channel again, once, when it is next asked for. */
    public static void initialize(Context ctx) {
        // Contexts are compared by reference, so passing the same context again keeps the set.
        if (ctx != context) {
            context = ctx;
            initializedChannels.clear();
        }
    }

    /** An unknown name keeps the current channel. */
    public static boolean setChannel(String channelName) {
        if (getInstance(channelName) == null) {
            return false;
        }
        channel = channelName;
        return true;
    }

    public static String getChannel() {
        return channel;
    }

    public static IMLoginBase getInstance(String channelName) {
        String className = CHANNEL_CLASSES.get(channelName);
        if (className == null) {
            IMLogger.e("unknown channel " + channelName);
            return null;
        }
        IMLoginBase instance = (IMLoginBase) IMModules.getInstance().getModule(className);
        // With no context yet, nothing is added to the set, so the channel is initialized on its
        // first fetch after initialize.
        if (instance != null && context != null && initializedChannels.add(channelName)) {
            instance.initialize(context);
        }
        return instance;
    }

    public static void login() {
        // With no channel set, the null name finds no class, an error is logged and nothing else
        // happens.
        IMLoginBase instance = getInstance(channel);
        if (instance == null) {
            return;
        }
        instance.login(new IMCallback<IMLoginResult>() {
            @Override
            public void onSuccess(IMLoginResult result) {
                IMLogger.d("login success : " + result.toJSONString());
            }

            @Override
            public void onCancel() {
                IMLogger.d("login cancelled");
            }

            @Override
            public void onError(IMException exception) {
                IMLogger.e("login error " + exception.code + " : " + exception.getMessage());
            }
        });
    }

    /** The current channel's result; an empty one while nobody is logged in. */
    public static IMLoginResult getLoginResult() {
        // Skips the lookup when no channel is set, which avoids the unknown-channel log.
        IMLoginBase instance = channel == null ? null : getInstance(channel);
        IMLoginResult result = instance == null ? null : instance.getLoginResult();
        return result == null ? new IMLoginResult() : result;
    }
}
