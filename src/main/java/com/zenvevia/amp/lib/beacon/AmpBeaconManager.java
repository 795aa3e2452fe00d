package com.zenvevia.amp.lib.beacon;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the app's beacon state: the stop-ranging flag that screens set while they are shown
 * (beacon ranging stops while it is on), and the notification data a detected beacon reports.
 */
@Singleton
public class AmpBeaconManager {

    private boolean stopRangingEnabled = false;

    @Inject
    public AmpBeaconManager() {
    }

    public void enableStopRanging() {
        stopRangingEnabled = true;
    }

    public void disableStopRanging() {
        stopRangingEnabled = false;
    }

    public boolean isStopRangingEnabled() {
        return stopRangingEnabled;
    }

    /** What a detected beacon reports: ids, name and proximity event. */
    public static class AmpBeaconNotification {
        private final int id;
        private final String beaconIdentifier;
        private final int major;
        private final int minor;
        private final String beaconName;
        private final String proximity;

        public AmpBeaconNotification(int id, String beaconIdentifier, int major, int minor, String beaconName, String proximity) {
            this.id = id;
            this.beaconIdentifier = beaconIdentifier;
            this.major = major;
            this.minor = minor;
            this.beaconName = beaconName;
            this.proximity = proximity;
        }

        public int getId() {
            return id;
        }

        public String getBeaconIdentifier() {
            return beaconIdentifier;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public String getBeaconName() {
            return beaconName;
        }

        public String getProximity() {
            return proximity;
        }
    }
}
