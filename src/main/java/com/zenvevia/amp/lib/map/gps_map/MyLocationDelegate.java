package com.zenvevia.amp.lib.map.gps_map;

import android.location.Location;

import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;

import javax.inject.Inject;

/**
 * Handles the my-location button: centres the map on the user's location when it is usable.
 */
public class MyLocationDelegate {

    @Inject
    public MyLocationDelegate() {
    }

    /**
     * Moves the camera to the location getValidLocation returns. When that is null (location off,
     * unknown, or off the map) getValidLocation has already told the user, and the camera stays.
     */
    public void goToMyLocation(MapStateDelegate mapStateDelegate) {
        Location location = mapStateDelegate.getValidLocation();
        if (location != null) {
            mapStateDelegate.setCenter(new LatLngPair(location.getLatitude(), location.getLongitude()));
        }
    }
}
