package com.google.android.gms.common.api;

// Stands in for Google Play services' OptionalPendingResult: a PendingResult that may be ready at
// once.

public class OptionalPendingResult<R> extends PendingResult<R> {

    private final boolean mDone;

    public OptionalPendingResult(R result, boolean done) {
        super(result);
        mDone = done;
    }

    public boolean isDone() {
        return mDone;
    }

    public R get() {
        return mResult;
    }
}
