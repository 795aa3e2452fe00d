package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the Krux SDK, which cannot be had here; it keeps what it is sent so a run or test
 * can read it. Like the SDK before initialize, trackPageView throws NullPointerException until
 * initialize has been called.
 */
public final class KruxEventAggregator {

    /** One page view with copies of its attribute bundles. */
    public static final class PageView {
        public final String page;
        public final Bundle pageAttributes;
        public final Bundle userAttributes;

        PageView(String page, Bundle pageAttributes, Bundle userAttributes) {
            this.page = page;
            this.pageAttributes = new Bundle(pageAttributes);
            this.userAttributes = new Bundle(userAttributes);
        }
    }

    /** Number of initialize calls. */
    public static int initializeCount = 0;
    /** Arguments of the last initialize call. */
    public static String configId;
    public static KruxSegments segmentsCallback;
    public static boolean debug;
    /** Page views sent since start, in order. */
    public static final List<PageView> pageViews = new ArrayList<PageView>();

    private KruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segments, boolean debug) {
        KruxEventAggregator.configId = configId;
        KruxEventAggregator.segmentsCallback = segments;
        KruxEventAggregator.debug = debug;
        initializeCount++;
    }

    public static void trackPageView(String page, Bundle pageAttributes, Bundle userAttributes) {
        if (initializeCount == 0) {
            throw new NullPointerException("KruxEventAggregator is not initialized");
        }
        pageViews.add(new PageView(page, pageAttributes, userAttributes));
    }
}
