package com.google.android.gms.common;

// Stands in for Google Play services' ConnectionResult, the type of a failed connection. The
// stand-in's GoogleApiClient has nothing to connect to, so none is ever made.

public class ConnectionResult {

    private ConnectionResult() {
    }
}
