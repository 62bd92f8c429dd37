// Stand-in for the Zalo sign-in SDK (not rebuilt): a button per sign-in channel; a tap signs in as it.
package com.ralravel.zalo.zalosdk.oauth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class LoginForm extends LinearLayout {
    public static final String[] CHANNELS = {"ZALO", "FACEBOOK", "GOOGLE", "ZINGME", "GUEST"};
    private OAuthCompleteListener listener;

    public LoginForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (final String channel : CHANNELS) {
            Button button = new Button(context);
            button.setText(channel);
            button.setTag(channel);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZaloOAuth.Instance.signIn(getContext(), channel, listener);
                }
            });
            addView(button);
        }
    }

    public void setOAuthCompleteListener(OAuthCompleteListener listener) {
        this.listener = listener;
    }
}
