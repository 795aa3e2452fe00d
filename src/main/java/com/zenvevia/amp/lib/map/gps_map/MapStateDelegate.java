package com.zenvevia.amp.lib.map.gps_map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.SettingsManager;
import com.zenvevia.amp.lib.di.HasActivityComponent;
import com.zenvevia.amp.lib.locations.AmpLocationListener;
import com.zenvevia.amp.lib.locations.AmpLocationManager;
import com.zenvevia.amp.lib.map.AmpLocation;
import com.zenvevia.amp.lib.map.gps_map.controller.MapController;
import com.zenvevia.amp.lib.map.gps_map.model.LatLngPair;
import com.zenvevia.amp.lib.map.gps_map.model.MapBounds;

import javax.inject.Inject;

/**
 * Works out where the map opens and tracks the user's location for it. It is registered as a
 * location listener in resumeMap and removed in pauseMap.
 */
public class MapStateDelegate implements AmpLocationListener {

    public static final int LOCATION_SVC_NOT_ENABLED = 1;
    public static final int LOCATION_UNKNOWN = 2;
    public static final int LOCATION_VALID = 3;

    private static final String TAG = "MapSetupDelegate";

    private Activity activity;
    private Location currLocation;
    private Bundle arguments;
    private MapSettings mapSettings;
    private MapController mapController;
    private AmpLocation landmarkLocation;

    @Inject
    AmpLocationManager lm;

    @Inject
    GpsMapDebugPlugin debugPlugin;

    /**
     * Keeps the first-fix check in onLocationChanged from showing the location dialog again once
     * setupLocationUpdates has already shown it.
     */
    boolean haveNotifiedLocationStatus = false;

    /**
     * waitForLocationUpdate: true if need to wait for a location
     * update before finding center of map.
     */
    protected boolean waitForLocationUpdate;

    /**
     * cornerNE: LatLngPair of north-east corner of the map
     */
    protected LatLngPair cornerNE;

    /**
     * cornerSW: LatLngPair of south-west corner of the map
     */
    protected LatLngPair cornerSW;

    /**
     * displayGpsInfo: boolean indicating whether or not to display
     * the GPS Info bar.
     */
    protected boolean displayGpsInfo;

    /**
     * Stays 0 until loadMap runs. 0 matches none of the constants, so showLocationUnknownAlert
     * shows nothing before then.
     */
    private int locationStatus;

    @Inject
    public MapStateDelegate(){

    }

    /**
     * The activity must implement HasActivityComponent or the cast throws. Injection fills lm and
     * debugPlugin, so this must run before loadMap, resumeMap or getMapCenter, which use lm and
     * arguments without null checks.
     */
    public void init(Bundle arguments, MapController mapController, MapSettings mapSettings, Activity activity){
        ((HasActivityComponent)activity).getComponent().inject(this);
        this.arguments = arguments;
        this.mapSettings = mapSettings;
        this.activity = activity;
        this.mapController = mapController;
    }
    public void loadMap(){
        // determine the corner, compute the center (for getMapCenter()), and get various other requested bits of info
        setMapCorners();
        // This depends on setMapCorners having run just above, because the corner step in
        // getMapCenter reads cornerNE and cornerSW. It may also set waitForLocationUpdate.
        mapSettings.setInitialMapCenter(getMapCenter());
        locationStatus = checkMyCurrentLocationStatus();
    }

    public void mapLoaded(){

    }

    public void resumeMap(){
        setupLocationUpdates();
    }

    public void pauseMap(){
        if(lm != null){
            lm.removeUpdates(this);
            if(displayGpsInfo){
                debugPlugin.setRequestedLocationUpdates(false);
            }
        }
    }

    /**
     * Setup the location object to get updates, and
     * tell the debugging dashboard about it if we need to.
     */
    private void setupLocationUpdates() {
        lm.requestLocationUpdates(this);
        if(displayGpsInfo){
            debugPlugin.setRequestedLocationUpdates(true);
        }
        // The status is set before the alert because showLocationUnknownAlert only reads the
        // stored status. This runs on every resume, so the dialog can appear each time the map
        // resumes with GPS off.
        if(!lm.gpsEnabled()){
            locationStatus = LOCATION_SVC_NOT_ENABLED;
            showLocationUnknownAlert(); // FIXME Should only show this dialog if you're in the info fragment
            haveNotifiedLocationStatus = true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored first so the status check below sees a location. From here the status can only
        // become LOCATION_VALID or LOCATION_SVC_NOT_ENABLED, so the dialog below shows only when
        // GPS is off.
        currLocation = location;

        // Before we can center on the map, we must know where they are
        if(waitForLocationUpdate){
            // center map on the new location
            setCenter(new LatLngPair(location.getLatitude(), location.getLongitude()));
            // Cleared so that only the first update after a failed center lookup moves the camera.
            waitForLocationUpdate = false;
            locationStatus = checkMyCurrentLocationStatus();
            // If we haven't notified the user of the location status, do so now
            if(!haveNotifiedLocationStatus){
                showLocationUnknownAlert();
                haveNotifiedLocationStatus = true;
            }
        }
        if(displayGpsInfo){
            debugPlugin.updateGpsInfoDisplay(location);
        }
    }

    @Override
    public void onLocationSourceUnavailable() {
        // Nothing to do when the location source becomes unavailable.
    }

    /**
     * Returns the center for the map.  The priority follows
     * a specific order:
     *  1) If a landmark location is set,
     *     center there
     *  2) If we passed in the FriendLat and FriendLon,
     *     center there
     *  3) If we passed in the initialmapcenter,
     *     center there
     *  4) If the map corners are known,
     *     compute the center
     *  5) LocationManager's getLastKnownLocation,
     *     center there
     *  6) The last location the app saw,
     *     center there
     *  7) If none of the above work, center on LatLngPair(0,0).
     *     Set waitForLocationUpdate to true.
     *
     * @return LatLngPair of center point
     */
    protected LatLngPair getMapCenter() {
        Log.d(TAG, "getMapCenter");
        // 1) Default to the landmark location
        LatLngPair center = null;
        if (landmarkLocation != null) {
            center = new LatLngPair(landmarkLocation.getLatitude(), landmarkLocation.getLongitude());
        }

        // 2) if we passed in the FriendLat and FriendLon
        if (center == null && arguments.containsKey("FriendPin")) {
            center = new LatLngPair(
                    arguments.getDouble("FriendLat"),
                    arguments.getDouble("FriendLon")
            );
        }
        // 3) If we passed in the initialmapcenter,
        //    center there.
        if (center == null && arguments.getString("initialmapcenter") != null) {
            String initCenter = arguments.getString("initialmapcenter");
            // Expects "lat,lng". For example, "40.5,-74.25" gives (40.5, -74.25), and parts after
            // the second are ignored. A single part or a non-numeric part leaves center null and
            // falls through to the next step.
            String[] latsAndLngs = initCenter.split(",");
            try {
                if (latsAndLngs.length > 1 && !(latsAndLngs[0] == null) && !(latsAndLngs[1] == null)) {
                    center = new LatLngPair(Double.parseDouble(latsAndLngs[0]), Double.parseDouble(latsAndLngs[1]));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        // 4) If the map corners are known, compute the center
        if (center == null && cornerNE != null && cornerSW != null) {
            // Midpoint of the corners. For example, NE (41, -73) and SW (40, -75) give (40.5,
            // -74).
            center = new LatLngPair(
                    (cornerNE.latitude + cornerSW.latitude) / 2.0,
                    (cornerNE.longitude + cornerSW.longitude) / 2.0
            );
        }
        // 5) Use the location manager's last known GPS or network location
        if (center == null &&
                (lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null ||
                        lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null)) {
            // A GPS fix is preferred over a network one.
            Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) {
                loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            double initialMapCenterLat;
            double initialMapCenterLng;
            if (loc != null) {
                initialMapCenterLat = loc.getLatitude();
                initialMapCenterLng = loc.getLongitude();
            }
            else {
                initialMapCenterLat = 0.0;
                initialMapCenterLng = 0.0;
            }
            center = new LatLngPair(initialMapCenterLat, initialMapCenterLng);

        }
        // 6a) If we get here, either the location manager didn't find my location, or gps is disabled.
        // Before giving up, one last ditch effort: try to load the last location my AMP app saw
        if (center == null) {
            Location loc = lm.getLastLocation();
            // A stored location of exactly (0, 0) counts as no location.
            if(loc != null && (loc.getLatitude() != 0 || loc.getLongitude() != 0)) {
                center = new LatLngPair(loc.getLatitude(), loc.getLongitude());
            }
            else {
                // 6b) we're waiting for a location update. If we don't get one, this location will stay here.
                waitForLocationUpdate = true;
                Log.e(TAG, "No value set for center. Centering on 0,0");
                center = new LatLngPair(0.0,0.0);
            }
        }
        return center;
    }

    /**
     * setMapCorners: sets the cornerNE and cornerSW data members from the arguments.  If none
     *                could be parsed, they stay null.
     */
    private void setMapCorners() {

        double cornerNELat = 0.0, cornerNELon = 0.0, cornerSWLat = 0.0, cornerSWLon = 0.0;
        // 1) If the northEast or southWest corners are set in the arguments,
        // parse them as doubles
        try {
            // Parsing stops at the first missing or non-numeric key. Values parsed before it are
            // kept and the rest stay 0.0.
            cornerNELon = Double.valueOf(arguments.getString("nelon"));
            cornerNELat = Double.valueOf(arguments.getString("nelat"));
            cornerSWLat = Double.valueOf(arguments.getString("swlat"));
            cornerSWLon = Double.valueOf(arguments.getString("swlon"));
        }
        catch (NumberFormatException | NullPointerException ignored) {}

        Log.d(TAG, "cornerNELon is " + cornerNELon);

        // 2) A map center and span, if given, take precedence over the corners
        double centerLat = 0.0;
        double centerLon = 0.0;
        double latRange = 0.0;
        double lonRange = 0.0;
        try {
            centerLat = Double.valueOf(arguments.getString("mapcenterlat"));
            centerLon = Double.valueOf(arguments.getString("mapcenterlon"));
            // One span value is used for both latitude and longitude. For example, center (40,
            // -74) with span 2 gives cornerNE (41, -73) and cornerSW (39, -75). Without a span,
            // both corners equal the center.
            latRange = Double.valueOf(arguments.getString("spansetting"));
            lonRange = Double.valueOf(arguments.getString("spansetting"));
        } catch (NumberFormatException | NullPointerException ignored) {}
        // A center on latitude 0 or longitude 0 counts as unset, and the plain corners are used
        // instead.
        if (centerLat != 0 && centerLon != 0) {
            cornerNELat = centerLat + latRange/2;
            cornerNELon = centerLon + lonRange/2;
            cornerSWLat = centerLat - latRange/2;
            cornerSWLon = centerLon - lonRange/2;
            // Call the constructor for the NE and SW corners
            cornerNE = new LatLngPair(cornerNELat, cornerNELon);
            cornerSW = new LatLngPair(cornerSWLat, cornerSWLon);
        }
        else if (cornerNELat != 0 && cornerSWLat != 0) {
            // Call the constructor for the NE and SW corners
            cornerNE = new LatLngPair(cornerNELat, cornerNELon);
            cornerSW = new LatLngPair(cornerSWLat, cornerSWLon);
        }
    }

    /**
     * getMapCorners is called in the activity
     *
     * @return The bounds built from the northeast and southwest corners of
     *         the map; null if no values were found for one or more of those corners
     */
    public MapBounds getMapCorners() {
        // Builds a new MapBounds on each call from the corners set by setMapCorners. Returns null
        // until loadMap has run.
        if (cornerNE != null && cornerSW != null)
            return new MapBounds(cornerNE.latitude, cornerSW.latitude, cornerNE.longitude, cornerSW.longitude);
        else
            return null;
    }

    //Move camera to new center
    public void setCenter(LatLngPair center){
        Log.d(TAG, "move camera to center");
        mapController.moveCamera(center.latitude, center.longitude);
    }

    /**
     * checkMyCurrentLocationStatus: checks whether location services are enabled
     * and whether a current location is known.
     *
     * @return LOCATION_SVC_NOT_ENABLED:
     *            LocationSvcs are disabled, nothing we can
     *            do (until they enable them)
     *         LOCATION_UNKNOWN:
     *            LocationSvcs are enabled, but we don't know
     *            where the user is.
     *         LOCATION_VALID:
     *            LocationSvcs are enabled and we know where
     *            they are.  We may not want to believe it if it's
     *            stale, but it's not null.
     */
    private int checkMyCurrentLocationStatus() {
        // Check if the location service is enabled
        if (!lm.gpsEnabled()) {
            return LOCATION_SVC_NOT_ENABLED;
        }
        else if (currLocation == null) {
            return LOCATION_UNKNOWN;
        }
        else {
            return LOCATION_VALID;
        }
    }

    /**
     * Clicked the GoToMyLocation button in the UI, so
     * display our best guess at the location.
     * Checks if the location is outside of the map bounds.
     * @return Location object if the map is valid. Else return null;
     */
    public Location getValidLocation() {
        // Update map with current location
        Location userLocation;
        // Returns null in three cases: location is disabled (and the dialog is shown), there is no
        // stored location, or the location lies outside the map corners while bounds are
        // restricted. Callers use null to skip auto-centering.
        if (!getLocationManager().locationEnabled()) {
            showLocationUnknownAlert();
            userLocation = null;
        } else {
            userLocation = getLastLocation();

            if (userLocation != null) {
                LatLngPair myloc = new LatLngPair(userLocation.getLatitude(), userLocation.getLongitude());
                // IF we have bounding box data AND DONT RESTRICT is not set AND
                // Current location is outside of the bounding box
                if(getMapCorners() != null && !mapSettings.dontRestrictMapBounds()
                        && !getMapCorners().contains(myloc)){
                    Toast onMapToast = Toast.makeText(activity, activity.getResources().getString(R.string.location_off_map), Toast.LENGTH_LONG);
                    onMapToast.show();
                    // FIXME Replace with a better string
                    // I Should convert this to an alert dialog
                    userLocation = null; // set null so that we can use it to determine never to auto center
                }
            } else {
                //No location available! Explain!
                Toast noLocationToast = Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable), Toast.LENGTH_LONG);
                noLocationToast.show();
                // FIXME Replace with a better string
                // I Should convert this to an alert dialog
                userLocation = null;
            }
        }
        return userLocation;
    }

    /**
     * Displays the previous (stored) response from checkMyCurrentLocationStatus().
     * This is used because checkMyCurrentLocationStatus() can fire multiple times
     * during an activity's execution.
     *
     */
    public void showLocationUnknownAlert() {
        // Display the location alert if the last status was unknown
        if(locationStatus==LOCATION_UNKNOWN
                || locationStatus==LOCATION_SVC_NOT_ENABLED){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.location_unavailable);
            builder.setMessage(R.string.location_unavailable_message);
            builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    public  Location getCurrentLocation(){
        return currLocation;
    }

    public Location getLastLocation(){
        return lm.getLastLocation();
    }

    /**
     * Move camera in two steps to reset to the actual initial zoom level.
     */
    public void zoomToActualInitialZoom() {
        // For a tour or challenge without a landmark, the first camera move is skipped. With a
        // landmark, only the zoom changes and the center is kept.
        if(mapSettings.isTour() || MapSettings.isChallenge() || landmarkLocation != null){
            if(landmarkLocation!=null) {
                mapController.moveCamera(mapSettings.getActualInitialZoom());
            }
        }
        else {
            Log.d(TAG, "zoom to actual initial zoom");
            mapController.moveCamera(mapSettings.getInitialMapCenter().latitude,
                    mapSettings.getInitialMapCenter().longitude,
                    mapSettings.getActualInitialZoom());
        }

        // A missing setting counts as true. The camera is re-sent to its current center and zoom
        // with 0 as the last value, then animateRotate to 0 runs 500 ms later.
        if(SettingsManager.getBooleanSetting("usemapanimations", true)){
            LatLngPair currentCenter = mapController.getMapCenter();
            float currentZoom = mapController.getMapZoomLevel();
            float bearingInDegrees = 0;

            mapController.moveCamera(currentCenter.latitude,currentCenter.longitude,currentZoom,bearingInDegrees);

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // Looper thread such as the main thread.
            Handler smoothMapRotation = new Handler();
            final int SMOOTHER_DELAY = 500;
            smoothMapRotation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // animate the rotation back to 0 degrees
                    float finalBearingInDegrees = 0;
                    mapController.animateRotate(finalBearingInDegrees);
                }
            }, SMOOTHER_DELAY);
        }
    }

    /**
     * setMapType: sets the Google Map type (mode) to
     * the requested default mode.
     */
    public void setMapType() {

        //Specifically for PBN
        if(mapSettings.getSatelliteModeIsDefault() || LibraryApplication.context.getResources().getBoolean(R.bool.is_pbn)){
            // Reached when satellite is the default or is_pbn is set. It is checked first, so it
            // wins over terrain, normal and none. With no flag set, the map type is left
            // unchanged.
            mapController.setMapType(4);
        }
        else if(mapSettings.getTerrainModeIsDefault()){
            mapController.setMapType(3);
        }
        else if(mapSettings.getNormalModeIsDefault()){
            mapController.setMapType(1);
        }
        else if(mapSettings.getNoneModeIsDefault()){
            mapController.setMapType(0);
        }
    }


    /**
     * Setup the debugging dashboard.  Use it if the caller has
     * requested it.
     */
    private void setupDiagDashboard(View view) {

        displayGpsInfo = LibraryApplication.context.getResources().getBoolean(R.bool.display_gps_info);

        //get the bundle if they requested it
        String displayGpsInfoString = arguments.getString("displaygpsinfo");
        if ( (displayGpsInfoString != null) &&
                (displayGpsInfoString.trim().length() > 0) ) {
            displayGpsInfo = Boolean.parseBoolean(displayGpsInfoString);
        }

        if(displayGpsInfo) {
            debugPlugin.init(this,activity, view);
            debugPlugin.displayDashboard();
        }

    }

    public void setDisplayGpsInfo(boolean displayGpsInfo) {
        this.displayGpsInfo = displayGpsInfo;
    }

    public Bundle getArguments(){
        return arguments;
    }

    public MapSettings getMapSettings(){
        return mapSettings;
    }

    /**
     * Setting this to true makes the next location update move the camera to that location.
     */
    public void setWaitForLocationUpdate(boolean wait){
        waitForLocationUpdate = wait;
    }

    public Activity getActivity(){
        return activity;
    }
    public MapController getMapController() {
        return mapController;
    }

    public void setLandmarkLocation(AmpLocation landmarkLocation) {
        this.landmarkLocation = landmarkLocation;
    }
    public AmpLocationManager getLocationManager(){
        return lm;
    }


}
