package com.zenvevia.amp.lib.map.gps_map.controller;

import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;

import javax.inject.Inject;

/**
 * Stand-in for the Google Maps renderer, which cannot run here. It draws nothing; it keeps the
 * camera centre, zoom, bearing and map type that the map screen sets, so they can be read back.
 * Map types follow Google's numbering: 0 none, 1 normal, 3 terrain, 4 hybrid/satellite.
 */
public class MapController {

    private LatLngPair center = new LatLngPair(0.0, 0.0);
    private float zoom;
    private float bearing;
    private int mapType = 1;

    @Inject
    public MapController() {
    }

    public void moveCamera(double latitude, double longitude) {
        center = new LatLngPair(latitude, longitude);
    }

    public void moveCamera(float zoom) {
        this.zoom = zoom;
    }

    public void moveCamera(double latitude, double longitude, float zoom) {
        moveCamera(latitude, longitude);
        this.zoom = zoom;
    }

    public void moveCamera(double latitude, double longitude, float zoom, float bearing) {
        moveCamera(latitude, longitude, zoom);
        this.bearing = bearing;
    }

    /**
     * Turns the camera to the bearing. The stand-in has no animation, so it takes effect at once.
     */
    public void animateRotate(float bearing) {
        this.bearing = bearing;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public LatLngPair getMapCenter() {
        return new LatLngPair(center.latitude, center.longitude);
    }

    public float getMapZoomLevel() {
        return zoom;
    }

    public float getBearing() {
        return bearing;
    }
}
