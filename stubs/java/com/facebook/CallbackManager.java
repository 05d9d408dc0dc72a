package com.facebook;

// Stands in for the Facebook SDK's CallbackManager. The stand-in's LoginButton signs in at once,
// with no sign-in screen, so no activity result is Facebook's: an AccessTokenTracker hears of it.

import android.content.Intent;

public interface CallbackManager {

    /**
     * @return whether the result was a Facebook one; never here
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
