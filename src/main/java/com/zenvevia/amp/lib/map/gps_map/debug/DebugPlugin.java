package com.zenvevia.amp.lib.map.gps_map.debug;

import com.zenvevia.amp.lib.map.gps_map.GpsMapDebugPlugin;

import javax.inject.Inject;

/**
 * The GPS info dashboard as the map screen's debug plugin.
 */
public class DebugPlugin extends GpsMapDebugPlugin {

    @Inject
    public DebugPlugin() {
    }
}
