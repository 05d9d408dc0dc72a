/*
 * Builds hits as maps keyed by plain names such as "category", unlike Google Analytics, whose
 * builders use its "&"-prefixed parameter names.
 */
package com.google.android.gms.analytics;

// Stands in for Google Analytics' HitBuilders: build the event and exception hits that a Tracker
// sends.

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * A hit's parameters, by name.
     */
    protected static class HitBuilder {

        protected final Map<String, String> mHit = new LinkedHashMap<>();

        HitBuilder(String type) {
            mHit.put("type", type);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mHit);
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("value", String.valueOf(value));
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {

        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            mHit.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            mHit.put("fatal", String.valueOf(fatal));
            return this;
        }
    }
}
