package com.zenvevia.amp.lib.map.gps_map;

import android.app.Activity;
import android.os.Bundle;

import com.zenvevia.amp.lib.NavigationManager;
import com.zenvevia.amp.lib.challenge.ChallengeTileMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.action_buttons.ActionButtonsPlugin;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.debug.DebugPlugin;
import com.zenvevia.amp.lib.map.gps_map.drop_pin.DropPinPlugin;
import com.zenvevia.amp.lib.map.gps_map.friend.FriendFinderPlugin;
import com.zenvevia.amp.lib.map.gps_map.kml.KmlPlugin;
import com.zenvevia.amp.lib.map.gps_map.locations.LocationDelegate;
import com.zenvevia.amp.lib.map.gps_map.locations.MarkerCardPlugin;
import com.zenvevia.amp.lib.map.gps_map.parking.AdvancedParkingMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.slider.SliderPlugin;
import com.zenvevia.amp.lib.map.gps_map.tile.TileMapPlugin;
import com.zenvevia.amp.lib.map.gps_map.toolbar.ToolbarPlugin;
import com.zenvevia.amp.lib.map.gps_map.tour.ChallengesTourPlugin;
import com.zenvevia.amp.lib.map.gps_map.tour.TourPlugin;
import com.zenvevia.amp.lib.sponsor.SponsorService;

import javax.inject.Inject;

/**
 * Runs the map screen's lifecycle: sets up the map state on create and starts and stops location
 * updates on resume and pause. Its fields are filled by MapLifecycleHelper_MembersInjector, so
 * they stay non-private and the class has no @Inject constructor.
 */
public class MapLifecycleHelper {

    @Inject MapController mapController;
    @Inject SponsorService sponsorService;
    @Inject TileMapPlugin tileMapPlugin;
    @Inject ChallengeTileMapPlugin challengeTileMapPlugin;
    @Inject LocationDelegate locationDelegate;
    @Inject MapSettings mapSettings;
    @Inject TourPlugin tourPlugin;
    @Inject DropPinPlugin dropPinPlugin;
    @Inject ActionButtonsPlugin actionButtonsPlugin;
    @Inject ChallengesTourPlugin challengesTourPlugin;
    @Inject MapStateDelegate mapStateDelegate;
    @Inject ToolbarPlugin toolbarPlugin;
    @Inject SliderPlugin sliderPlugin;
    @Inject AdvancedParkingMapPlugin parkingMapPlugin;
    @Inject FriendFinderPlugin friendFinderPlugin;
    @Inject MyLocationDelegate myLocationDelegate;
    @Inject KmlPlugin kmlPlugin;
    @Inject MarkerCardPlugin markerCardPlugin;
    @Inject DebugPlugin debugPlugin;
    @Inject NavigationManager navManager;

    /**
     * Reads the settings, works out where the map opens and applies map type and initial zoom.
     * The activity must implement HasActivityComponent (MapStateDelegate.init needs it).
     */
    public void onCreate(Bundle args, Activity activity) {
        mapSettings.init(args);
        mapStateDelegate.init(args, mapController, mapSettings, activity);
        mapStateDelegate.loadMap();
        mapStateDelegate.setMapType();
        mapStateDelegate.zoomToActualInitialZoom();
    }

    public void onResume() {
        mapStateDelegate.resumeMap();
    }

    public void onPause() {
        mapStateDelegate.pauseMap();
    }
}
