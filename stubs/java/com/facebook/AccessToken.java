package com.facebook;

// Stands in for the Facebook SDK's access token: the token of the account that the sign-in
// stand-in signed in (signin.SignInSettings), with the permissions it was given.

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AccessToken {

    private static volatile AccessToken sCurrentAccessToken;

    private final String mToken = UUID.randomUUID().toString();
    private final String mAccount;
    private final Set<String> mPermissions;

    /**
     * @param account the account's name in the sign-in settings
     */
    public AccessToken(String account, Collection<String> permissions) {
        mAccount = account;
        mPermissions = new HashSet<>(permissions);
    }

    /**
     * The signed-in token, or null when signed out.
     */
    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /**
     * Signs in (or out, with null) and tells every tracking AccessTokenTracker of the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = sCurrentAccessToken;
        sCurrentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
        }
    }

    public String getToken() {
        return mToken;
    }

    String getAccount() {
        return mAccount;
    }

    boolean hasPermission(String permission) {
        return mPermissions.contains(permission);
    }
}
