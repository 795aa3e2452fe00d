package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for Google Analytics (play-services-analytics), which cannot be had here. It hands
 * out trackers that keep the hits they are sent, and keeps the latest tracker made for each
 * tracking id so a run or test can read them.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Makes a new tracker; it replaces any earlier one kept under the same id. */
    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker();
        trackers.put(trackingId, tracker);
        return tracker;
    }

    /** The latest tracker made for the id, or null. */
    public synchronized Tracker getTracker(String trackingId) {
        return trackers.get(trackingId);
    }
}
