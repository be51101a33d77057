/*
 * Sends debug, info and error messages through one log method, which writes at the given priority
 * under the LocationUtils.APPTAG tag.
 */
package com.lanritro.utils;

import android.util.Log;

import com.lanritro.location.LocationUtils;

public class Logger {

    public static void debug(String message) {
        log(message, Log.DEBUG);
    }

    public static void info(String message) {
        log(message, Log.INFO);
    }

    public static void error(String message) {
        log(message, Log.ERROR);
    }

    public static void log(String message, int level) {
        // String.valueOf turns a null message into "null" rather than passing null on to
        // Log.println.
        Log.println(level, LocationUtils.APPTAG, String.valueOf(message));
    }
}
