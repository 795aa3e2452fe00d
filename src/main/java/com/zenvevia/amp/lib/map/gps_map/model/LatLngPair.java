package com.zenvevia.amp.lib.map.gps_map.model;

/**
 * A latitude and longitude in degrees.
 */
public class LatLngPair {

    public double latitude;
    public double longitude;

    public LatLngPair(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
