package com.zenvevia.amp.lib.map.gps_map;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvevia.amp.lib.R;

import javax.inject.Inject;

/**
 * GPS info dashboard: a line of text on the map screen that shows whether location updates are
 * requested and the latest fix (position, accuracy, provider).
 */
public class GpsMapDebugPlugin {

    private MapStateDelegate mapStateDelegate;
    private Activity activity;
    private View view;
    private TextView dashboard;
    private boolean requestedLocationUpdates;
    private Location location;

    @Inject
    public GpsMapDebugPlugin() {
    }

    public void init(MapStateDelegate mapStateDelegate, Activity activity, View view) {
        this.mapStateDelegate = mapStateDelegate;
        this.activity = activity;
        this.view = view;
    }

    /**
     * Adds the dashboard to the view given to init (a ViewGroup) and shows the current state.
     */
    public void displayDashboard() {
        dashboard = new TextView(activity);
        ((ViewGroup) view).addView(dashboard);
        location = mapStateDelegate.getCurrentLocation();
        refresh();
    }

    public void setRequestedLocationUpdates(boolean requestedLocationUpdates) {
        this.requestedLocationUpdates = requestedLocationUpdates;
        refresh();
    }

    public void updateGpsInfoDisplay(Location location) {
        this.location = location;
        refresh();
    }

    // Nothing to draw on until displayDashboard has run.
    private void refresh() {
        if (dashboard == null) {
            return;
        }
        String text = activity.getString(R.string.gps_info_updates, String.valueOf(requestedLocationUpdates));
        if (location != null) {
            text += "\n" + activity.getString(R.string.gps_info_fix, location.getLatitude(),
                    location.getLongitude(), location.getAccuracy(), location.getProvider());
        }
        dashboard.setText(text);
    }
}
