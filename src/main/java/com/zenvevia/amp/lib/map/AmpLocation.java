package com.zenvevia.amp.lib.map;

/**
 * A named place from the locations list of the content: its name and coordinates.
 */
public class AmpLocation {

    private final String name;
    private final double latitude;
    private final double longitude;

    public AmpLocation(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
