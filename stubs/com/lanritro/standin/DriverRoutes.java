/*
 * Part of the stand-in for the app's backend server (see StandInServer): the driver's duty, jobs, share rides, history, dashboard and profile.
 */
package com.lanritro.standin;

final class DriverRoutes {

    private DriverRoutes() {
    }

    static void register(StandInServer server) {
    }
}
