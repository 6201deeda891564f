// Stand-in for com.google.android.gms.analytics.HitBuilders (play-services-analytics: its classes are not
// served). Plain and local: hits are kept in memory and logged, nothing leaves the machine.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hit parameter maps.
 */
public class HitBuilders {

    /** A screen view hit. */
    public static class ScreenViewBuilder {
        /** The hit's parameters. */
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put("&t", "screenview");
            return params;
        }
    }

    /** An event hit. */
    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        /** Event category. */
        public EventBuilder setCategory(String aCategory) {
            put("&ec", aCategory);
            return this;
        }

        /** Event action. */
        public EventBuilder setAction(String aAction) {
            put("&ea", aAction);
            return this;
        }

        /** Event label. */
        public EventBuilder setLabel(String aLabel) {
            put("&el", aLabel);
            return this;
        }

        /** Event value. */
        public EventBuilder setValue(long aValue) {
            put("&ev", Long.toString(aValue));
            return this;
        }

        private void put(String aKey, String aValue) {
            if (aValue != null) {
                mParams.put(aKey, aValue);
            }
        }

        /** The hit's parameters. */
        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
