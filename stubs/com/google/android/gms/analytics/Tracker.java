package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for a Google Analytics tracker (see GoogleAnalytics). It sends nothing: each hit is
 * kept, as a copy of the map it was sent, in getHits(). When a screen name is in force, the copy
 * also holds it under HitBuilders.SCREEN_NAME.
 */
public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker() {
    }

    /** Accepted and not kept: nothing here reads it. */
    public void setAppName(String appName) {
    }

    /** Accepted and not kept: nothing here reads it. */
    public void setAppVersion(String appVersion) {
    }

    /** Accepted and not kept: nothing here reads it. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** The screen name sent with later hits; null clears it. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put(HitBuilders.SCREEN_NAME, screenName);
        }
        hits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
