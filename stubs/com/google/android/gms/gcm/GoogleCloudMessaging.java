// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served); the app
// takes its push token from FirebaseInstanceId.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    /**
     * The context goes unused here, unlike in Play services.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}
