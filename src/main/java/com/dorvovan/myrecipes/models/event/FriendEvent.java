package com.dorvovan.myrecipes.models.event;

import com.facebook.AccessToken;

/**
 * Asks for the user's Facebook friends; the token may be null when no one is signed in.
 */
public class FriendEvent {

    private AccessToken accessToken;

    public FriendEvent(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
