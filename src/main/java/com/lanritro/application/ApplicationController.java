/*
 * Initialises Fresco and the shared DbHelper when the process starts, and applies any stored app
 * language as the default locale. The static fields are plain, unsynchronised globals that code
 * elsewhere reads and writes directly. Nothing here changes them after their initial values.
 */
package com.lanritro.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanritro.dao.DbHelper;
import com.lanritro.utils.AppPreferenceManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The application class: starts Fresco and holds the state the screens, services and receivers
 * share (job flags, last location fixes, badge count, open activities).
 */
public class ApplicationController extends Application {
    public static Context context;
    public static ArrayList<Activity> activityStack = new ArrayList<>();

    public static boolean IS_PAUSED;
    public static boolean IS_JOB_ACCEPTED;
    public static boolean IS_JOB_STARTED;
    public static boolean IS_JOB_WAITING;
    public static boolean IS_NEW_JOB_NOTIFICATION_TRIGGERED;
    public static boolean IS_SHARE_RIDE_TOUR_IN_PROGRESS;
    public static boolean IS_FAKE_LOCATION;
    public static boolean IS_RIDE_LATER_BOOKING;
    public static boolean IS_WAITING_ALERT_SHOWED;

    public static int BADGE_COUNT;
    public static String CURRENT_TOUR_ID = "";

    public static Double PASSENGER_CURRENT_LAT, PASSENGER_CURRENT_LNG;
    public static Double LAST_LAT, LAST_LNG;
    public static Long LAST_LOCATION_TIME;
    public static long LAST_TIME_GPS_UPDATED_TIME;
    public static Double VALID_LAST_LAT, VALID_LAST_LNG;
    public static long VALID_LAST_LOCATION_TIME;
    public static Double LATITUTE, LONGITUTE;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getContext returns the application context from here on; before
        // onCreate runs it is null.
        context = getApplicationContext();
        Fresco.initialize(this);
        // Done before any activity exists, so models can use the database from the first screen
        // on.
        DbHelper.init(this);
        String language = new AppPreferenceManager(this).getAppLanguage();
        // An empty stored language leaves the device default locale as it is.
        if (!language.isEmpty()) {
            Locale.setDefault(new Locale(language));
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Digits in the device locale, no grouping, at most two decimals; made afresh so a language
     * change is picked up.
     */
    public static NumberFormat getNumberFormatter() {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        numberFormat.setGroupingUsed(false);
        // For example, 1234.567 gives 1234.57 and 1234.5 gives 1234.5, with the locale's own
        // decimal sign.
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat;
    }
}
