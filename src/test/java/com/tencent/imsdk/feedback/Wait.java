/*
 * Test helpers shared by the Robolectric tests. until polls a condition while idling the main
 * looper, so that callbacks posted there get to run. stub calls a query hook on a stub HTTP server
 * and parses its JSON reply. textOf and press walk a dialog's view tree depth-first, to gather its
 * texts or to click a button by its label. press finishes by idling the looper once through until.
 */
package com.tencent.imsdk.feedback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Idles the main looper, where loopj delivers its callbacks, until a condition holds. */
public class Wait {
    public static void until(BooleanSupplier condition) {
        // The deadline is 15 seconds from the call, and the condition is checked before the
        // deadline, so a condition that already holds never times out.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the tasks already queued on the main looper; the 20 ms sleep gives
            // background threads time to post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after success runs anything posted together with the awaited result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a test hook of the stub server, e.g. stub("last", "path", "/x"). */
    public static JSONObject stub(String hook, String... params) {
        try {
            StringBuilder url = new StringBuilder("http://feedback-api.example/stub/" + hook + "?");
            // params are read as name/value pairs, so an odd count makes params[i + 1] throw, and
            // the catch below wraps that. For example ("path", "/auth/login") appends
            // path=%2Fauth%2Flogin& and leaves the trailing '&' in place.
            for (int i = 0; i < params.length; i += 2) {
                url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
            }
            try (InputStream in = new URL(url.toString()).openStream()) {
                // The \A delimiter makes next() return the whole response body as a single token.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** All the texts a dialog shows, in order. */
    public static String textOf(Dialog dialog) {
        return textOf(dialog.getWindow().getDecorView());
    }

    private static String textOf(View view) {
        // A TextView, Button included, yields only its own text; a group joins its children's
        // texts in child order with no separator.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Taps the dialog's button with that text. */
    public static void press(Dialog dialog, String label) {
        press(dialog.getWindow().getDecorView(), label);
        // until(() -> true) idles the main looper once, so work posted by the click handler runs;
        // when no button matches, nothing happens and no error is raised.
        until(() -> true);
    }

    private static boolean press(View view, String label) {
        // If performClick returns false, the search goes on to later siblings, so a later button
        // with the same label may be clicked too.
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
