package com.zenvevia.amp.lib.map.gps_map.drop_pin;

import javax.inject.Inject;

/**
 * Map plugin slot filled into MapLifecycleHelper. It has no behaviour on the stand-in map.
 */
public class DropPinPlugin {

    @Inject
    public DropPinPlugin() {
    }
}
