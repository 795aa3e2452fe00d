package com.bugsense.trace;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the BugSense crash reporter, which cannot be had here; it keeps the breadcrumbs
 * it is sent so a run or test can read them.
 */
public final class BugSenseHandler {

    /** Breadcrumbs left so far, oldest first. */
    public static final List<String> breadcrumbs = new ArrayList<String>();

    private BugSenseHandler() {
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        breadcrumbs.add(breadcrumb);
    }
}
