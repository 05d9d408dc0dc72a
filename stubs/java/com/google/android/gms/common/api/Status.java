package com.google.android.gms.common.api;

// Stands in for Google Play services' Status: whether a call succeeded, and what happened.

public class Status {

    private final boolean mSuccess;
    private final String mStatusMessage;

    public Status(boolean success, String statusMessage) {
        mSuccess = success;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public String toString() {
        return "Status{success=" + mSuccess + ", message=" + mStatusMessage + "}";
    }
}
