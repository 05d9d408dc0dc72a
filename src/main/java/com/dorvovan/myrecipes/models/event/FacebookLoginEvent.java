/*
 * Carries the Facebook access token of a login, set once in the constructor and returned
 * unchanged.
 */
package com.dorvovan.myrecipes.models.event;

import com.facebook.AccessToken;

public class FacebookLoginEvent {

    private AccessToken accessToken;

    public FacebookLoginEvent(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
