package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the Flurry SDK, which cannot be had here; it keeps what it is sent so a run or
 * test can read it. Nothing leaves the device.
 */
public final class FlurryAgent {

    /** One logged event: its name, a copy of its parameters (never null) and whether it was timed. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, String> params;
        public final boolean timed;

        LoggedEvent(String name, Map<String, String> params, boolean timed) {
            this.name = name;
            this.params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
            this.timed = timed;
        }
    }

    /** Every event sent through logEvent or onEvent, in order. */
    public static final List<LoggedEvent> events = new ArrayList<LoggedEvent>();
    /** Names of timed events started and not yet ended. */
    public static final Set<String> openTimedEvents = new LinkedHashSet<String>();
    /** Names passed to endTimedEvent, in order. */
    public static final List<String> endedTimedEvents = new ArrayList<String>();
    /** Number of onPageView calls. */
    public static int pageViews = 0;
    /** True between onStartSession and onEndSession. */
    public static boolean sessionActive = false;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context) {
        sessionActive = true;
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
    }

    public static void onPageView() {
        pageViews++;
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        events.add(new LoggedEvent(eventId, parameters, timed));
        if (timed) {
            openTimedEvents.add(eventId);
        }
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void endTimedEvent(String eventId) {
        endedTimedEvents.add(eventId);
        openTimedEvents.remove(eventId);
    }

    public static void onEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }
}
