package com.zenvevia.amp.lib.billing;

/**
 * The in-app billing helper type that AmpFragment holds; no billing runs in this app.
 */
public class IabHelper {
}
