/*
 * Part of the stand-in for the app's backend server (see StandInServer): booking a ride and following it: nearby cars, estimates, bookings, status, cancelling, places.
 */
package com.lanritro.standin;

final class TourRoutes {

    private TourRoutes() {
    }

    static void register(StandInServer server) {
    }
}
