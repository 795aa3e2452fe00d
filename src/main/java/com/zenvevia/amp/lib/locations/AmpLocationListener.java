package com.zenvevia.amp.lib.locations;

import android.location.Location;

/**
 * Receives the location updates requested from AmpLocationManager.
 */
public interface AmpLocationListener {

    void onLocationChanged(Location location);

    /**
     * Called when the last enabled location provider is turned off.
     */
    void onLocationSourceUnavailable();
}
