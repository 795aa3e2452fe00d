package com.zenvevia.amp.lib.map;

/**
 * A named place from the locations list of the content: its id, name and coordinates.
 */
public class AmpLocation {

    private final int id;
    private final String name;
    private final double latitude;
    private final double longitude;

    public AmpLocation(int id, String name, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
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
