/*
 * Part of the stand-in for the app's backend server (see StandInServer): the Google web APIs the app calls by URL (place autocomplete, geocode, directions, distance matrix), answered from the places it knows.
 */
package com.lanritro.standin;

final class GoogleRoutes {

    private GoogleRoutes() {
    }

    static void register(StandInServer server) {
    }
}
