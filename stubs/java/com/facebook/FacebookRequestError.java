package com.facebook;

// Stands in for the Facebook SDK's FacebookRequestError: why a GraphRequest got no answer.

public class FacebookRequestError {

    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public RuntimeException getException() {
        return new RuntimeException(mErrorMessage);
    }
}
