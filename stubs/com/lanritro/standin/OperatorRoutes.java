/*
 * Part of the stand-in for the app's backend server (see StandInServer): the operator's and business owner's bookings and favourite drivers.
 */
package com.lanritro.standin;

final class OperatorRoutes {

    private OperatorRoutes() {
    }

    static void register(StandInServer server) {
    }
}
