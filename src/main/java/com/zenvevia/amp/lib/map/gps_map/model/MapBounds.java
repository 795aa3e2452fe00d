package com.zenvevia.amp.lib.map.gps_map.model;

/**
 * A latitude/longitude box given by its north-east and south-west corners. The corners may come
 * in either order, so contains checks the range between them.
 */
public class MapBounds {

    private final double latNE;
    private final double latSW;
    private final double lngNE;
    private final double lngSW;

    public MapBounds(double latNE, double latSW, double lngNE, double lngSW) {
        this.latNE = latNE;
        this.latSW = latSW;
        this.lngNE = lngNE;
        this.lngSW = lngSW;
    }

    /**
     * @return true when the point lies inside the box, edges included.
     */
    public boolean contains(LatLngPair point) {
        return point.latitude >= Math.min(latNE, latSW) && point.latitude <= Math.max(latNE, latSW)
                && point.longitude >= Math.min(lngNE, lngSW) && point.longitude <= Math.max(lngNE, lngSW);
    }
}
