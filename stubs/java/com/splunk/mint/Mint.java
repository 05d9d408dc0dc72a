package com.splunk.mint;

// Stands in for Splunk MINT's crash reports: logs the events and exceptions it is given.

import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void logEvent(String event) {
        logEvent(event, MintLogLevel.Info);
    }

    public static void logEvent(String event, MintLogLevel level) {
        Log.println(level.getPriority(), TAG, event);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "Exception", exception);
    }
}
