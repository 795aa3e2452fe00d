package com.zenvevia.amp.lib.map.gps_map;

import android.os.Bundle;

import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;

import javax.inject.Inject;

/**
 * The settings of one map screen, read from its arguments (the map item's extras, lower-cased):
 * initialzoom, istour, ischallenge, dontrestrictmapbounds and defaultmapmode
 * (satellite, terrain, normal or none). The initial centre is set by MapStateDelegate.loadMap.
 */
public class MapSettings {

    public static final float DEFAULT_INITIAL_ZOOM = 15f;

    private static boolean challenge;

    private LatLngPair initialMapCenter;
    private float actualInitialZoom = DEFAULT_INITIAL_ZOOM;
    private boolean tour;
    private boolean dontRestrictMapBounds;
    private String defaultMapMode;

    @Inject
    public MapSettings() {
    }

    /**
     * Reads the settings from the arguments. Missing or malformed values keep their defaults.
     */
    public void init(Bundle args) {
        try {
            actualInitialZoom = Float.parseFloat(args.getString("initialzoom"));
        } catch (NumberFormatException | NullPointerException ignored) {
            actualInitialZoom = DEFAULT_INITIAL_ZOOM;
        }
        tour = Boolean.parseBoolean(args.getString("istour"));
        challenge = Boolean.parseBoolean(args.getString("ischallenge"));
        dontRestrictMapBounds = Boolean.parseBoolean(args.getString("dontrestrictmapbounds"));
        defaultMapMode = SettingsManager.getStringSetting(args, "defaultmapmode", "");
    }

    public void setInitialMapCenter(LatLngPair initialMapCenter) {
        this.initialMapCenter = initialMapCenter;
    }

    public LatLngPair getInitialMapCenter() {
        return initialMapCenter;
    }

    public float getActualInitialZoom() {
        return actualInitialZoom;
    }

    public boolean isTour() {
        return tour;
    }

    /**
     * True while the last map opened belongs to a challenge.
     */
    public static boolean isChallenge() {
        return challenge;
    }

    public boolean dontRestrictMapBounds() {
        return dontRestrictMapBounds;
    }

    public boolean getSatelliteModeIsDefault() {
        return "satellite".equalsIgnoreCase(defaultMapMode);
    }

    public boolean getTerrainModeIsDefault() {
        return "terrain".equalsIgnoreCase(defaultMapMode);
    }

    public boolean getNormalModeIsDefault() {
        return "normal".equalsIgnoreCase(defaultMapMode);
    }

    public boolean getNoneModeIsDefault() {
        return "none".equalsIgnoreCase(defaultMapMode);
    }
}
