package com.facebook.login;

// Stands in for the Facebook SDK's LoginManager: signs the sign-in settings' account in
// (signin.SignInSettings) or out, through AccessToken.setCurrentAccessToken.

import android.util.Log;

import com.facebook.AccessToken;

import java.util.Collection;

import signin.SignInSettings;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * Signs in at once, unless the settings refuse; then the token stays as it was.
     */
    public void logIn(Collection<String> permissions) {
        String account = SignInSettings.read().signingIn();
        if (account == null) {
            Log.w("LoginManager", "Facebook sign-in refused");
            return;
        }
        AccessToken.setCurrentAccessToken(new AccessToken(account, permissions));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
