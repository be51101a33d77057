/*
 * Filters incoming location fixes and forwards the accepted ones to the server and the rest of the
 * app. onReceive stores the context and preferences, then processIntent parses the string extras
 * and derives a speed from the last accepted fix held in ApplicationController statics. It judges
 * the fix against the stored average speed, the distance moved and the accuracy. Accepted fixes
 * are saved for the filter, become the new reference point, and are sent over the web socket,
 * saved per tour and rebroadcast. Rejected fixes only go through the throttled sendGPSData path,
 * and each call depends on the static state the previous one left.
 */
package com.lanritro.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanritro.application.ApplicationController;
import com.lanritro.dao.DbHelper;
import com.lanritro.locationemulation.LocationEmulatorUtils;
import com.lanritro.model.TourDetailModel;
import com.lanritro.models.GpsModel;
import com.lanritro.socket.SocketHelper;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.FileUtils;
import com.lanritro.utils.Logger;

public class LocationUpdateBroadcast extends BroadcastReceiver implements AppConstants {
    private Context context;
    private AppPreferenceManager appPreferenceManager;

    /**
     * These are fields, so values carry over between calls on the same instance: timeTaken is set
     * on every call, but distance is only assigned when a previous fix exists.
     */
    private double distance, timeTaken;
    /**
     * Chosen per fix in processIntent as the largest allowed gap between the average speed and the
     * current speed.
     */
    private double mSpeedLimit = 0;

    @Override
    public void onReceive(Context context, Intent speedIntent) {
        this.context = context;
        appPreferenceManager = new AppPreferenceManager(context.getApplicationContext());
        DbHelper.init(context.getApplicationContext());
        processIntent(speedIntent);
    }

    /**
     * Builds the backtick-separated socket message GPS`userId`-1`lat`lng`sessionKey; the -1 fills
     * the tour slot, which processIntent replaces with the real tour id when one exists.
     */
    private String getLatLongSocketDataMsg(String latitutde, String longitute, Context context) {
        StringBuffer msg = new StringBuffer().append("GPS");
        msg = msg.append("`" + new AppPreferenceManager(context).getUserId()).append("`-1");
        msg = msg.append("`" + latitutde);
        msg = msg.append("`" + longitute);
        msg = msg.append("`" + appPreferenceManager.getSessionKey());
        return msg.toString();
    }

    private void processIntent(Intent data) {
        DbHelper.init(context.getApplicationContext());
        // All extras arrive as strings, and Double.valueOf throws on a missing or non-numeric
        // value, so a malformed intent aborts the whole method.
        String location_time = data.getStringExtra("location_time");
        String lat = data.getStringExtra("latitude");
        String lng = data.getStringExtra("longitude");
        Double accuracy = Double.valueOf(data.getStringExtra("ACCURACY"));

        // The time is parsed as a double and then truncated, so "1500.9" becomes 1500.
        Long currentLocationTime = Double.valueOf(location_time).longValue();
        Double currentastLat = Double.valueOf(lat);
        Double currentlastLng = Double.valueOf(lng);
        double currentSpeed = 0;

        // With no earlier fix there is no speed to derive, and a timeTaken of 0 keeps currentSpeed
        // at 0 below.
        if (ApplicationController.LAST_LOCATION_TIME == null) {
            timeTaken = 0;
        } else {
            distance = CommonUtils.distFrom(ApplicationController.LAST_LAT, ApplicationController.LAST_LNG,
                    currentastLat, currentlastLng);
            // Milliseconds since the last accepted fix, divided by FAST_FORWARD so that replayed
            // tracks can be compressed in time.
            timeTaken = (currentLocationTime - ApplicationController.LAST_LOCATION_TIME) / LocationEmulatorUtils.FAST_FORWARD;
        }

        // Divides distance by 1000 and converts the gap from milliseconds to hours: a distance of
        // 500 over 30000 ms gives 0.5 / 0.008333 = 60. The 0.028 test below compares this scaled
        // distance.
        if (timeTaken != 0) {
            distance /= 1000;
            timeTaken /= (3600 * 1000);
            currentSpeed = distance / timeTaken;
            Logger.debug("timeTaken :" + timeTaken);
            Logger.debug("Distance :" + distance);

            if (ApplicationController.IS_FAKE_LOCATION) {
                currentSpeed = currentSpeed * 1;
            }
            Logger.debug("currentSpeed :" + currentSpeed);
            Logger.debug("Current speed :" + currentSpeed);
        }

        double avgSpeed = GpsModel.getAverageSpeedFromDb();
        boolean isValid = false;

        // The tolerance depends on direction: a fix slower than the average gets the wider
        // SPEED_LIMIT, otherwise 42.25 above a speed of 10 and 11.83 at or below it. An average of
        // 5 and a current speed of 20 gives a limit of 42.25 and a gap of 15, which passes.
        if (ApplicationController.LAST_LOCATION_TIME != null) {
            if ((avgSpeed - currentSpeed) > 0) {
                mSpeedLimit = LocationEmulatorUtils.SPEED_LIMIT;
            } else {
                if (currentSpeed > 10) {
                    mSpeedLimit = 42.25;
                } else {
                    mSpeedLimit = 11.83;
                }
            }

            // A fix is rejected if any one test fails: speed over 70, deviation over the limit,
            // scaled distance under 0.028, or accuracy worse than 20.
            if (currentSpeed > 70 || Math.abs(avgSpeed - currentSpeed) > mSpeedLimit || distance < 0.028 || accuracy > 20) {
                isValid = false;
            } else {
                isValid = true;
            }
        } else {
            // The first fix seeds the reference point and is broadcast at once, but isValid stays
            // false, so it is not stored in the filter table and falls through to sendGPSData.
            ApplicationController.LAST_LOCATION_TIME = currentLocationTime;
            ApplicationController.LAST_LAT = currentastLat;
            ApplicationController.LAST_LNG = currentlastLng;
            sendLocationBroadcast(currentastLat, currentlastLng);
        }

        // CSV row of time, lat, lng, accuracy, speed, average, validity and seconds since the
        // reference fix. For an accepted fix the reference is not yet updated, so this is the gap
        // to the previous accepted fix.
        String log = currentLocationTime + "," + currentastLat + "," + currentlastLng + "," + accuracy + "," + currentSpeed + "," + avgSpeed + "," + isValid + "," + (Math.abs(currentLocationTime - ApplicationController.LAST_LOCATION_TIME)) / 1000;
        FileUtils.writeToFile(log, LocationEmulatorUtils.LOG_DIR, LocationEmulatorUtils.LOG_FILE_NAME);
        GpsModel locationModel = new GpsModel(currentLocationTime, currentastLat, currentlastLng, accuracy, currentSpeed, isValid ? 1 : 0);
        Logger.debug("Next Calling Time :" + timeTaken);

        if (!isValid) {
            // Rejected fixes with a null or zero coordinate are not reported at all.
            if (currentastLat != null && currentlastLng != null && currentastLat != 0 && currentlastLng != 0)
                sendGPSData(currentastLat, currentlastLng);
        } else {
            // Only accepted fixes feed the stored history behind getAverageSpeedFromDb, and only
            // they move the reference point used for the next speed.
            GpsModel.insertGpsDataForFilter(locationModel);
            ApplicationController.LAST_LOCATION_TIME = currentLocationTime;
            ApplicationController.LAST_LAT = currentastLat;
            ApplicationController.LAST_LNG = currentlastLng;

            String tourId = TourDetailModel.getCurrentTourId();

            ApplicationController
                    .LATITUTE = Double.valueOf(data
                    .getStringExtra("latitude"));
            ApplicationController
                    .LONGITUTE = Double.valueOf(data
                    .getStringExtra("longitude"));

            String sessionKey = appPreferenceManager.getSessionKey();
            String userRole = appPreferenceManager.getUserRole();
            boolean isOnline = appPreferenceManager.getDriverOnDutyStatus();
            DbHelper.init(context.getApplicationContext());

            String latitutde = data.getStringExtra("latitude");
            String longitute = data.getStringExtra("longitude");
            String gpsLatLngData = getLatLongSocketDataMsg(latitutde, longitute, context);

            // The tour slot gets the real tour id only when both the tour id and the session key
            // are non-blank; otherwise the -1 message built above is kept.
            if (tourId != null && !tourId.trim().equals("")) {
                if (sessionKey != null && !sessionKey.equals("")) {
                    gpsLatLngData = "GPS"
                            + "`" + appPreferenceManager.getUserId() + "`" + tourId
                            + "`" + latitutde + "`" + longitute
                            + "`" + appPreferenceManager.getSessionKey();

                }
            }

            // Role 5 never sends. The inner test parses as (key non-empty and role 6) or on duty,
            // so role 6 sends regardless of duty, other roles only when on duty, and the rest
            // disconnect the socket.
            if (!sessionKey.equalsIgnoreCase("") && !userRole.equalsIgnoreCase("5")) {
                if (!sessionKey.equalsIgnoreCase("") && userRole.equalsIgnoreCase("6") || isOnline) {
                    SocketHelper socketHelper = SocketHelper.getInstance(context);
                    // When the socket is not both connected and registered, this message is
                    // dropped and only a reconnect is started; it is not queued.
                    if (socketHelper.isConnected() && socketHelper.isRegistedred()) {
                        SocketHelper.getInstance(context).getWebSocketClient().send(gpsLatLngData);
                    } else {
                        socketHelper.initSocketHelper();
                    }
                    Logger.debug("LOCATION_TIME :" + location_time);
                    Logger.debug("LATITUDE :" + lat);
                    Logger.debug("LONGITUDE :" + lng);

                    // With an active tour the fix is also stored against the tour id and appended
                    // to a CSV file named after it.
                    if (tourId != null && !tourId.trim().equals("")) {
                        GpsModel gpsModel = new GpsModel();
                        gpsModel.setLat(currentastLat);
                        gpsModel.setLng(currentlastLng);
                        gpsModel.setLocationTime(currentLocationTime);
                        gpsModel.setSpeed(currentSpeed);
                        gpsModel.setAccuracy(accuracy);
                        gpsModel.setIsValid(isValid ? 1 : 0);
                        GpsModel.insertGpsData(tourId, gpsModel);
                        FileUtils.writeToFile(log, LocationEmulatorUtils.LOG_DIR, tourId + ".csv");
                    }
                    // Duty status is read again from preferences here, and the stored time is the
                    // wall clock at this moment, not the fix's own time.
                    if (new AppPreferenceManager(context).getDriverOnDutyStatus() && isValid) {
                        ApplicationController.VALID_LAST_LAT = currentastLat;
                        ApplicationController.VALID_LAST_LNG = currentlastLng;
                        sendLocationBroadcast(currentastLat, currentlastLng);
                        ApplicationController.VALID_LAST_LOCATION_TIME = System.currentTimeMillis();
                    }
                } else {
                    SocketHelper.getInstance(context).dissconnectSocket();
                }
            }
        }
    }

    /**
     * Rebroadcasts a position app-wide with Double extras, unlike the string extras this receiver
     * itself reads.
     */
    private void sendLocationBroadcast(Double latitude, Double longitude) {
        Intent driverValidLocationBroadcast = new Intent();
        driverValidLocationBroadcast.setAction("com.lanritro.driver.DriverValidLocationBroadcast");
        driverValidLocationBroadcast.putExtra("latitude", latitude);
        driverValidLocationBroadcast.putExtra("longitude", longitude);

        context.getApplicationContext().sendBroadcast(driverValidLocationBroadcast);
    }

    /**
     * Reports a rejected fix only while on duty, with no share-ride tour and no tour id in the
     * database or preferences, and at most once per 25 s. When the socket is down nothing is sent
     * and no reconnect is started.
     */
    private void sendGPSData(Double latitutde, Double longitute) {
        boolean isOnline = appPreferenceManager.getDriverOnDutyStatus();
        boolean isRideShareTourActive = ApplicationController.IS_SHARE_RIDE_TOUR_IN_PROGRESS;
        String tourId = TourDetailModel.getCurrentTourId();

        if (TextUtils.isEmpty(tourId)) {
            tourId = appPreferenceManager.getTourId();
        }

        if (isOnline && !isRideShareTourActive && TextUtils.isEmpty(tourId)
                && "6".equals("6")) {
            if (isValidTimeToSendGPSData()) {
                String gpsLatLngData = getLatLongSocketDataMsg("" + latitutde, ""
                        + longitute, context);

                SocketHelper socketHelper = SocketHelper.getInstance(context);
                if (socketHelper.isConnected() && socketHelper.isRegistedred()) {
                    SocketHelper.getInstance(context).getWebSocketClient().send(gpsLatLngData);
                }
            }
        }
    }

    /**
     * Throttle shared through LAST_TIME_GPS_UPDATED_TIME. A stored 0 means never sent: it becomes
     * now + 25000, so the gap is exactly 25000, the second test passes and now is recorded. With
     * last 100000 and now 120000, the gap of 20000 is under 25000 and false is returned. Math.abs
     * also lets a stored time 25 s or more in the future pass.
     */
    private boolean isValidTimeToSendGPSData() {
        boolean isValid = false;
        long currentTime = System.currentTimeMillis();
        long lastTimeGpsUpdatedTime = ApplicationController.LAST_TIME_GPS_UPDATED_TIME;

        if (lastTimeGpsUpdatedTime == 0) {
            lastTimeGpsUpdatedTime = currentTime + 25000;
            isValid = true;
        }

        if (Math.abs(lastTimeGpsUpdatedTime - currentTime) >= 25000) {
            isValid = true;
            ApplicationController.LAST_TIME_GPS_UPDATED_TIME = currentTime;
        }

        return isValid;
    }
}
