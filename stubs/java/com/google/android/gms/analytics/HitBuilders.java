// Stand-in for Google Analytics' hit builders (com.google.android.gms.analytics), which no registry
// serves: each builds the parameter map of one hit, keyed as in the Measurement Protocol.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Unlike the library's public, generic HitBuilder, this base class is package-private and
     * offers no set() for other parameters, so only the setters shown here can add them.
     */
    static class HitBuilder {
        final Map<String, String> params = new HashMap<>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class ExceptionBuilder extends HitBuilder {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            params.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("&exf", fatal ? "1" : "0");
            return this;
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }
    }
}
