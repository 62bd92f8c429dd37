/*
 * Builds, in code, a vertical layout with the message text above a row of buttons and shows it as
 * the dialog's content. OK starts out bound to dismiss(). onOKbtnClick swaps that listener, and
 * subclasses add their own buttons to the shared buttons row.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with an OK button; OK closes it unless another action is set. */
public class MessageDialog extends Dialog {
    protected final TextView text;
    protected final Button okButton;
    /**
     * Protected so subclasses can place more buttons next to OK, as MessageDialogConfirm does.
     */
    protected final LinearLayout buttons;

    public MessageDialog(Activity activity) {
        this(activity, true, true);
    }

    public MessageDialog(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so the margin looks smaller on denser screens.
        layout.setPadding(32, 32, 32, 32);
        text = new TextView(activity);
        buttons = new LinearLayout(activity);
        okButton = new Button(activity);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(okButton);
        layout.addView(text);
        layout.addView(buttons);
        setContentView(layout);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    public void setText(String message) {
        text.setText(message);
    }

    /**
     * Replaces the default listener, so the dialog stays open after OK unless the new listener
     * calls dismiss() itself.
     */
    public void onOKbtnClick(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
