/*
 * Builds a dialog in code with a Close button above a WebView that loads the given url, then shows
 * it. Every way the dialog can close goes through the dismiss listener, which tells
 * LoginActivity.promotionListener.
 */
package com.android.m6.guestlogin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/** The promotion page shown after a login; closing it tells LoginActivity's promotion listener. */
public class GrossPromotion {
    public static Dialog show(Activity activity, String url) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WebView page = new WebView(activity);
        // The load starts before the dialog is shown. The page runs with WebView's default
        // settings.
        page.loadUrl(url);
        layout.addView(close);
        layout.addView(page);
        dialog.setContentView(layout);
        // A dismiss listener rather than the button's handler, so Back and a tap outside the
        // dialog also reach onCancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The listener may be unset, and then closing the dialog notifies no one.
                if (LoginActivity.promotionListener != null) {
                    LoginActivity.promotionListener.onCancel();
                }
            }
        });
        dialog.show();
        // Returned so the caller can close the dialog in code, which also triggers onCancel.
        return dialog;
    }
}
