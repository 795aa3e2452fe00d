package com.zenvevia.amp.lib.map.gps_map.locations;

import javax.inject.Inject;

/**
 * Map plugin slot filled into MapLifecycleHelper. It has no behaviour on the stand-in map.
 */
public class MarkerCardPlugin {

    @Inject
    public MarkerCardPlugin() {
    }
}
