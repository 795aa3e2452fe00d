package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the Google Analytics hit builders (see GoogleAnalytics). Hits are plain maps with
 * readable keys: HIT_TYPE ("event" or "screenview"), and for events CATEGORY, ACTION, LABEL
 * plus any key given to set(key, value) as it is written. Tracker adds SCREEN_NAME.
 */
public class HitBuilders {

    public static final String HIT_TYPE = "hitType";
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";
    public static final String LABEL = "label";
    public static final String SCREEN_NAME = "screenName";
    public static final String EVENT = "event";
    public static final String SCREEN_VIEW = "screenview";

    /** Builds an event hit. */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put(HIT_TYPE, EVENT);
        }

        public EventBuilder setCategory(String category) {
            return set(CATEGORY, category);
        }

        public EventBuilder setAction(String action) {
            return set(ACTION, action);
        }

        public EventBuilder setLabel(String label) {
            return set(LABEL, label);
        }

        public EventBuilder set(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    /** Builds a screen view hit; the screen is the tracker's screen name. */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put(HIT_TYPE, SCREEN_VIEW);
            return params;
        }
    }
}
