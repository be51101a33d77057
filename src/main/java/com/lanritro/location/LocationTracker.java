/*
 * Runs as a started service that cannot be bound. The first start picks a location source. Each
 * fix is stored in ApplicationController's current-position fields and broadcast within the
 * package, and role "6" with a session key also sends throttled uploads. Later starts return early
 * because locationManager is already set, so the providers are registered only once. onDestroy
 * undoes whichever source was started.
 */
package com.lanritro.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.lanritro.application.ApplicationController;
import com.lanritro.locationemulation.FakeLocation;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;

/**
 * Turns location fixes into LOCATION_BROADCAST intents (the extras LocationUpdateBroadcast reads),
 * from the platform LocationManager or, when IS_FAKE_LOCATION is set, from the replayed track.
 * A driver's position is also sent to the server at most once per DRIVER_LOCATION_UPDATE_INTERVAL.
 */
public class LocationTracker extends Service implements AppConstants {
    /**
     * Set on the first start in both fake and real modes. A non-null value is the guard against
     * registering twice.
     */
    private LocationManager locationManager;
    private final LocationListener locationListener = new TrackerLocationListener();
    /**
     * Wall-clock millis of the last upload. It starts at 0, so the first eligible fix is sent at
     * once.
     */
    private long lastDriverUploadTime;
    private FakeLocation fakeLocation;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command keeps the existing registration. START_STICKY asks the system
        // to recreate the service if it is killed.
        if (locationManager != null) {
            return START_STICKY;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // In fake mode the platform providers are never registered.
        if (ApplicationController.IS_FAKE_LOCATION) {
            fakeLocation = new FakeLocation(this);
            fakeLocation.startEmulation();
            return START_STICKY;
        }
        // Role "6" uses DRIVER_LOCATION_UPDATE_INTERVAL as the minimum time between fixes, and any
        // other role uses the passenger interval. The role is read only here, so a role change
        // takes effect only after the service is destroyed and started again.
        long interval = "6".equals(new AppPreferenceManager(this).getUserRole())
                ? DRIVER_LOCATION_UPDATE_INTERVAL : PASSENGER_LOCATION_UPDATE_INTERVAL;
        // The GPS and network providers feed the same listener, so their fixes arrive interleaved.
        // A minimum distance of 0 means only time limits them.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Callbacks run on the main looper, so onNewLocation and lastDriverUploadTime are
                // only touched from that one thread.
                locationManager.requestLocationUpdates(provider, interval, 0, locationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.debug("No updates from " + provider + ": " + e.getMessage());
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (fakeLocation != null) {
            fakeLocation.stopEmulation();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can start this service but not bind to it.
        return null;
    }

    private void onNewLocation(Location location) {
        // The values are written into the PASSENGER_ fields for every role, not just passengers.
        ApplicationController.PASSENGER_CURRENT_LAT = location.getLatitude();
        ApplicationController.PASSENGER_CURRENT_LNG = location.getLongitude();

        Intent intent = new Intent(LOCATION_BROADCAST);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        // Every extra is sent as a string, with the accuracy under the ACCURACY key.
        intent.putExtra("latitude", String.valueOf(location.getLatitude()));
        intent.putExtra("longitude", String.valueOf(location.getLongitude()));
        intent.putExtra("location_time", String.valueOf(location.getTime()));
        intent.putExtra(ACCURACY, String.valueOf(location.getAccuracy()));
        sendBroadcast(intent);

        AppPreferenceManager appPreferenceManager = new AppPreferenceManager(this);
        long now = System.currentTimeMillis();
        // An upload needs role "6", a non-empty session key and at least
        // DRIVER_LOCATION_UPDATE_INTERVAL since the last one. For example, if the interval were
        // 10000 ms, fixes at 0, 6000 and 12000 ms would upload at 0 and 12000.
        if ("6".equals(appPreferenceManager.getUserRole()) && !appPreferenceManager.getSessionKey().isEmpty()
                && now - lastDriverUploadTime >= DRIVER_LOCATION_UPDATE_INTERVAL) {
            // The time is stamped before the request runs, so even a failed upload waits a full
            // interval before the next one.
            lastDriverUploadTime = now;
            ApiCallAsyncTask updateLocationTask = AsyncTaskForRequest.updateDriverLocationApi(getApplicationContext(),
                    new DriverLocationApiCallResult(), location.getLatitude(), location.getLongitude());
            updateLocationTask.execute(updateLocationTask);
        }
    }

    private class TrackerLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * The reply is only logged; nothing is retried or stored.
     */
    private class DriverLocationApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("Driver location update result " + result);
        }
    }
}
