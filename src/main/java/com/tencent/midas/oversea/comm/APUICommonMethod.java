/*
 * Keeps the one wait dialog in a static field, so each show replaces the last. Message dialogs are
 * not kept anywhere.
 */
package com.tencent.midas.oversea.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/** The pay flow's one wait dialog and its message dialogs. */
public class APUICommonMethod {
    private static ProgressDialog waitDialog;

    public static void showWaitDialog(Activity activity, String message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        // Closes any dialog still open, so it is not left showing with nothing holding it.
        dismissWaitDialog();
        waitDialog = new ProgressDialog(activity);
        waitDialog.setMessage(message);
        waitDialog.setCancelable(cancelable);
        waitDialog.setOnCancelListener(cancelListener);
        waitDialog.show();
    }

    public static void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            // Cleared so that a second dismiss call does nothing.
            waitDialog = null;
        }
    }

    public static void showMessageDialog(Activity activity, String message) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
