/*
 * Builds a dialog whose only content is an indeterminate ProgressBar. The two flags decide whether
 * Back and a tap outside the dialog can close it.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/** A spinner shown while a server request runs. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
        super(activity);
        setContentView(new ProgressBar(activity));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
