package com.facebook;

// Stands in for the Facebook SDK's GraphResponse: the answer's error, if any.

public class GraphResponse {

    private final FacebookRequestError mError;

    GraphResponse(FacebookRequestError error) {
        mError = error;
    }

    /**
     * Null when the request was answered.
     */
    public FacebookRequestError getError() {
        return mError;
    }
}
