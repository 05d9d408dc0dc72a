package com.google.android.gms.analytics;

// Stands in for Google Analytics' Tracker: logs each hit it is sent, with the screen it was set to.

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "[" + mScreenName + "] " + hit);
    }
}
