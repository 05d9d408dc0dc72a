package com.google.android.gms.auth.api.signin;

// Stands in for Google Play services' GoogleSignInResult: a sign-in's status and account.

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    private final Status mStatus;
    private final GoogleSignInAccount mSignInAccount;

    GoogleSignInResult(Status status, GoogleSignInAccount signInAccount) {
        mStatus = status;
        mSignInAccount = signInAccount;
    }

    public boolean isSuccess() {
        return mStatus.isSuccess();
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Null unless the sign-in succeeded.
     */
    public GoogleSignInAccount getSignInAccount() {
        return mSignInAccount;
    }
}
