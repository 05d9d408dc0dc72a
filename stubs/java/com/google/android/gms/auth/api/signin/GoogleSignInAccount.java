/*
 * Reads every field from the local sign-in settings, where Play services fills the account from
 * the server's answer.
 */
package com.google.android.gms.auth.api.signin;

// Stands in for Google Play services' GoogleSignInAccount: an account of the sign-in settings.

import android.net.Uri;

import signin.SignInSettings;

public class GoogleSignInAccount {

    private final String mId;
    private final String mEmail;
    private final String mGivenName;
    private final String mFamilyName;
    private final String mPhotoUrl;

    GoogleSignInAccount(SignInSettings settings, String account) {
        mId = settings.get(account, "id");
        mEmail = settings.get(account, "email");
        mGivenName = settings.get(account, "first_name");
        mFamilyName = settings.get(account, "last_name");
        mPhotoUrl = settings.get(account, "photo");
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public String getDisplayName() {
        return mGivenName + " " + mFamilyName;
    }

    /**
     * Null when the account has no photo.
     */
    public Uri getPhotoUrl() {
        return mPhotoUrl == null ? null : Uri.parse(mPhotoUrl);
    }
}
