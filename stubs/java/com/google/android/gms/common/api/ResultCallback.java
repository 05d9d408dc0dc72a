package com.google.android.gms.common.api;

// Stands in for Google Play services' ResultCallback: told a PendingResult's result.

public interface ResultCallback<R> {
    void onResult(R result);
}
