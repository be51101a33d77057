/*
 * Part of the stand-in for the app's backend server (see StandInServer): documents, contact details, notifications, push settings, device registration and the badge count.
 */
package com.lanritro.standin;

final class InfoRoutes {

    private InfoRoutes() {
    }

    static void register(StandInServer server) {
    }
}
