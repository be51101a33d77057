/*
 * Shared constants for the speed filter, the replay asset, the time divisor and log paths.
 */
package com.lanritro.locationemulation;

public interface LocationEmulatorUtils {

    double SPEED_LIMIT = 50.699999999999996;
    String FILE_NAME = "lanritro_trip_simulate.txt";
    long FAST_FORWARD = 1;

    String LOG_DIR = "/com.lanritro";
    String LOG_FILE_NAME = "/location_update_logs.txt";
}
