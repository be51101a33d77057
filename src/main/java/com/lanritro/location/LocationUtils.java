package com.lanritro.location;

import android.content.Context;
import android.location.Location;

import com.lanritro.R;

/**
 * Defines app-wide constants and utilities
 */
public final class LocationUtils {

    // Debugging tag for the application
    public static final String APPTAG = "TaxiJet";

    // Milliseconds per second
    public static final int MILLISECONDS_PER_SECOND = 1000;

    /**
     * Despite the name, the value is in milliseconds. The 30-times value below is therefore 30000
     * ms.
     */
    public static final int UPDATE_INTERVAL_IN_SECONDS = 1000;

    public static final long UPDATE_INTERVAL_IN_SECONDS_30 = (UPDATE_INTERVAL_IN_SECONDS * 30);

    // The update interval
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000L;

    // A fast interval ceiling
    public static final int FAST_CEILING_IN_SECONDS = 1000;

    // Update interval in milliseconds
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    // Create an empty string for initializing strings
    public static final String EMPTY_STRING = new String();
    /*
      * Define a request code to send to Google Play services
      * This code is returned in Activity.onActivityResult
      */
    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Keys are namespaced strings for SharedPreferences; changing them loses previously stored
     * values.
     */
    public static final String KEY_UPDATES_REQUESTED = "com.example.android.location.KEY_UPDATES_REQUESTED";

    // A fast frequency ceiling in milliseconds
    public static final long FASTEST_INTERVAL = 1000L;

    public static final String SHARED_PREFERENCES =
            "com.example.android.location.SHARED_PREFERENCES";

    /*
    * Get the latitude and longitude from the Location object returned by
    * Location Services.
    *
    * @param currentLocation A Location object containing the current location.
    * @return The latitude and longitude of the current location, or an empty
    * string if no location is available.
    */
    public static String getLatLng(Context context, Location currentLocation) {

        // If the location is valid
        if (currentLocation != null) {
            // Formats the two coordinates into the R.string.age_range resource, so that resource
            // must accept two numeric format arguments.
            return context.getString(R.string.age_range,
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude());
        } else {
            // Otherwise, return the empty string
            return EMPTY_STRING;
        }
    }

}
