package com.google.android.gms.auth.api.signin;

// Stands in for Google Play services' GoogleSignInApi: signs the sign-in settings' account in
// (signin.SignInSettings), silently once it has signed in, and out.

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import signin.SignInSettings;

public class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private volatile boolean mSignedIn;

    /**
     * The sign-in screen to start for a result; its result data goes to getSignInResultFromIntent.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * No data (the screen was cancelled) fails; any data signs in the settings' account, unless
     * the settings refuse.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(new Status(false, "Sign-in cancelled"), null);
        }
        return signIn();
    }

    /**
     * Done at once after an earlier sign-in; otherwise the result, which tells that a sign-in is
     * required, comes to the callback.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (mSignedIn) {
            return new OptionalPendingResult<>(signIn(), true);
        }
        return new OptionalPendingResult<>(new GoogleSignInResult(new Status(false, "Sign-in required"), null), false);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        mSignedIn = false;
        return new PendingResult<>(new Status(true, "Signed out"));
    }

    private GoogleSignInResult signIn() {
        SignInSettings settings = SignInSettings.read();
        String account = settings.signingIn();
        mSignedIn = account != null;
        if (account == null) {
            return new GoogleSignInResult(new Status(false, "Sign-in refused"), null);
        }
        return new GoogleSignInResult(new Status(true, "Signed in"), new GoogleSignInAccount(settings, account));
    }
}
