package com.facebook.login.widget;

// Stands in for the Facebook SDK's LoginButton: pressing it signs the sign-in settings' account in
// with the read permissions set, or signs out when signed in.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> mPermissions = Collections.emptyList();

    /**
     * Keeps the label right while the button is attached.
     */
    private final AccessTokenTracker mAccessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            showState();
        }
    };

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAccessTokenTracker.stopTracking();
        showState();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessToken.getCurrentAccessToken() == null) {
                    LoginManager.getInstance().logIn(mPermissions);
                }
                else {
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mPermissions = permissions;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAccessTokenTracker.startTracking();
        showState();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAccessTokenTracker.stopTracking();
        super.onDetachedFromWindow();
    }

    private void showState() {
        setText(AccessToken.getCurrentAccessToken() == null ? "Log in with Facebook" : "Log out");
    }
}
