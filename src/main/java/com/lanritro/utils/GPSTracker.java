/*
 * Reads only cached fixes and never requests updates. The LocationManager is looked up through the
 * stored Context on every getLocation call, so the tracker holds no location state of its own.
 */
package com.lanritro.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the newest last-known fix of the GPS and network providers, or null when there is none
 * or the location permission is missing.
 */
public class GPSTracker {
    private final Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service gives null, the same as having no fix.
        if (locationManager == null) {
            return null;
        }
        Location bestLocation = null;
        // Providers are checked GPS first, then network. A later fix replaces the pick only when
        // its time is strictly newer, so on a tie the GPS fix is kept.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                    bestLocation = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // A provider that throws, for a missing permission or an unknown provider name, is
                // logged and skipped so the other one can still supply a fix.
                Logger.debug("No last location from " + provider + ": " + e.getMessage());
            }
        }
        return bestLocation;
    }
}
