/*
 * Adds a Cancel button to the MessageDialog layout and sets both button actions in one call.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/** A question with Cancel and OK buttons. */
public class MessageDialogConfirm extends MessageDialog {
    protected final Button cancelButton;

    public MessageDialogConfirm(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
        super(activity, cancelable, cancelOnTouchOutside);
        cancelButton = new Button(activity);
        cancelButton.setText("Cancel");
        // Index 0 puts Cancel before OK in the row.
        buttons.addView(cancelButton, 0);
    }

    /**
     * Neither listener closes the dialog on its own, so each one must call dismiss() when it is
     * done.
     */
    public void clickListener(View.OnClickListener cancel, View.OnClickListener ok) {
        cancelButton.setOnClickListener(cancel);
        onOKbtnClick(ok);
    }
}
