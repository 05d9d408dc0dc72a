package com.facebook.login.widget;

// Stands in for the Facebook SDK's LoginButton: pressing it signs the sign-in settings' account in
// with the read permissions set.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> mPermissions = Collections.emptyList();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logIn(mPermissions);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mPermissions = permissions;
    }
}
