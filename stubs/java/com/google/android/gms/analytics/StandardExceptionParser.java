package com.google.android.gms.analytics;

// Stands in for Google Analytics' StandardExceptionParser: describes an exception for an
// exception hit.

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /**
     * The exception's class, where it was thrown and the thread, as
     * "IOException (@Class:method:line) {main}".
     */
    public String getDescription(String threadName, Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        String where = trace.length == 0 ? ""
                : " (@" + trace[0].getClassName() + ":" + trace[0].getMethodName() + ":" + trace[0].getLineNumber() + ")";
        return t.getClass().getSimpleName() + where + " {" + threadName + "}";
    }
}
