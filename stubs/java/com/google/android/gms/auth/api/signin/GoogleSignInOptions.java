package com.google.android.gms.auth.api.signin;

// Stands in for Google Play services' GoogleSignInOptions: the scopes a sign-in asks for.

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Collections.singletonList("profile"));

    private final List<String> mScopes;

    private GoogleSignInOptions(List<String> scopes) {
        mScopes = scopes;
    }

    /**
     * Returns plain strings in this stub, unlike Play services, which returns Scope objects.
     */
    public String[] getScopeArray() {
        return mScopes.toArray(new String[mScopes.size()]);
    }

    public static final class Builder {

        private final List<String> mScopes;

        public Builder(GoogleSignInOptions options) {
            mScopes = new ArrayList<>(options.mScopes);
        }

        public Builder requestEmail() {
            mScopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mScopes);
        }
    }
}
