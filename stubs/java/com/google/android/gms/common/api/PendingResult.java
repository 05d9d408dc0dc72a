package com.google.android.gms.common.api;

// Stands in for Google Play services' PendingResult: a result handed to its callback on the main
// thread.

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

    protected final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
