package com.google.android.gms.auth.api;

// Stands in for Google Play services' Auth entry point: the sign-in API of the Google sign-in
// stand-in (GoogleSignInApi).

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    /**
     * Names the sign-in API to GoogleApiClient.Builder.addApi.
     */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
