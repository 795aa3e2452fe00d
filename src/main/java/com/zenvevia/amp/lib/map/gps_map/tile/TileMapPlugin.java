package com.zenvevia.amp.lib.map.gps_map.tile;

import javax.inject.Inject;

/**
 * Map plugin slot filled into MapLifecycleHelper. It has no behaviour on the stand-in map.
 */
public class TileMapPlugin {

    @Inject
    public TileMapPlugin() {
    }
}
