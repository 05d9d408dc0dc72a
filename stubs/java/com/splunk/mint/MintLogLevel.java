package com.splunk.mint;

// Stands in for Splunk MINT's log levels, each with its android.util.Log priority.

import android.util.Log;

public enum MintLogLevel {
    Info(Log.INFO),
    Error(Log.ERROR);

    private final int mPriority;

    MintLogLevel(int priority) {
        mPriority = priority;
    }

    int getPriority() {
        return mPriority;
    }
}
