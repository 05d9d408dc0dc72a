package com.google.android.gms.common;

// Stands in for Google Play services' SignInButton: a plain button; its owner's click listener
// starts the sign-in.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    /**
     * The plain button has one size.
     */
    public void setSize(int buttonSize) {
    }

    /**
     * The button looks the same for all scopes.
     */
    public void setScopes(String[] scopes) {
    }
}
