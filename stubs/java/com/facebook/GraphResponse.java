package com.facebook;

// Stands in for the Facebook SDK's GraphResponse: the answer, or its error.

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject object, FacebookRequestError error) {
        mObject = object;
        mError = error;
    }

    /**
     * Null when the request had an error.
     */
    public JSONObject getJSONObject() {
        return mObject;
    }

    /**
     * Null when the request was answered.
     */
    public FacebookRequestError getError() {
        return mError;
    }
}
