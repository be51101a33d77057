/*
 * Part of the stand-in for the app's backend server (see StandInServer): the passenger's contacts, history, referrals, profile, cards, pending payments, wallet and credit.
 */
package com.lanritro.standin;

final class PassengerRoutes {

    private PassengerRoutes() {
    }

    static void register(StandInServer server) {
    }
}
