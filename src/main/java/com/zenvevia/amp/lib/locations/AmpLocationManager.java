package com.zenvevia.amp.lib.locations;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's access to Android's LocationManager. It forwards GPS and network fixes to its
 * listeners and keeps the last fix it saw in SharedPreferences, so getLastLocation still answers
 * after a restart. One instance serves the whole app.
 */
@Singleton
public class AmpLocationManager {

    private static final String PREFS_NAME = "AmpLastLocation";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String PROVIDER = "provider";
    private static final String TIME = "time";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final SharedPreferences prefs;
    private final LocationManager locationManager;
    private final Map<AmpLocationListener, LocationListener> listeners = new HashMap<AmpLocationListener, LocationListener>();
    private Location lastLocation;

    @Inject
    public AmpLocationManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts GPS and network updates (those providers the device has) on the main looper for the
     * listener. A listener already registered is left as it is.
     */
    public void requestLocationUpdates(final AmpLocationListener listener) {
        if (listeners.containsKey(listener)) {
            return;
        }
        LocationListener forwarder = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                keepLocation(location);
                listener.onLocationChanged(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                if (!locationEnabled()) {
                    listener.onLocationSourceUnavailable();
                }
            }
        };
        listeners.put(listener, forwarder);
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, forwarder, Looper.getMainLooper());
            }
        }
    }

    public void removeUpdates(AmpLocationListener listener) {
        LocationListener forwarder = listeners.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }

    public boolean gpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * @return true when GPS or network location is enabled.
     */
    public boolean locationEnabled() {
        return gpsEnabled() || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public Location getLastKnownLocation(String provider) {
        return locationManager.getLastKnownLocation(provider);
    }

    /**
     * @return the last fix this manager received, also from earlier runs; null if it never had one.
     */
    public Location getLastLocation() {
        if (lastLocation == null && prefs.contains(LATITUDE)) {
            lastLocation = new Location(prefs.getString(PROVIDER, LocationManager.GPS_PROVIDER));
            lastLocation.setLatitude(Double.parseDouble(prefs.getString(LATITUDE, "0")));
            lastLocation.setLongitude(Double.parseDouble(prefs.getString(LONGITUDE, "0")));
            lastLocation.setTime(prefs.getLong(TIME, 0));
        }
        return lastLocation;
    }

    private void keepLocation(Location location) {
        lastLocation = location;
        prefs.edit()
                .putString(LATITUDE, String.valueOf(location.getLatitude()))
                .putString(LONGITUDE, String.valueOf(location.getLongitude()))
                .putString(PROVIDER, location.getProvider())
                .putLong(TIME, location.getTime())
                .apply();
    }
}
