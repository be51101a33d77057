/*
 * Fixed analytics event names for screens being opened, sign-ups, a completed booking, trip state
 * changes and ratings. They are plain text labels that any class reads through the interface, and
 * a class implementing it gets them in scope without qualification.
 */
package com.lanritro.utils;

public interface FlurryConstants {
    // Screens
    public static final String DRIVER_SIGN_UP = "Android- New com.taxijet.driver signed up";
    public static final String PASSENGER_SIGN_UP = "Android- New com.taxijet.passenger signed up";
    public static final String BOOKING_HISTORY_FRAGMENT = "Android- Booking history com.taxijet.fragment opened.";
    public static final String JOB_HISTORY_FRAGMENT = "Android- Job history com.taxijet.fragment opened.";
    public static final String BOOK_A_CAR_FRAGMENT = "Android- Book a car com.taxijet.fragment opened.";
    public static final String CURRENT_JOB_FRAGMENT = "Android- Current job com.taxijet.fragment opened.";
    public static final String NOTIFICATION_FRAGMENT = "Android- Notifcations com.taxijet.fragment opened.";
    public static final String SETTINGS_FRAGMENT = "Android- Settings com.taxijet.fragment opened.";

    /**
     * A single event for a completed booking, kept apart from the screen-open names above.
     */
    public static final String CAR_BOOKED_SUCCESSFULLY = "Android- Successful Booking Details";

    /**
     * Trip lifecycle events, from acceptance through start and end to the cancellation cases.
     */
    public static final String TRIP_ACCEPTED_BY_DRIVER_SUCCESSFULLY = "Android- Trip accepted by com.taxijet.driver.";
    public static final String DRIVER_CANCELS_TRIP_IN_PASSENGERS_ABSENCE = "Android- Passenger rates trip.";
    public static final String TRIP_CANCELLED_BY_DRIVER_SUCCESSFULLY = "Android- Trip cancelled by com.taxijet.driver.";
    public static final String TRIP_STARTED_BY_DRIVER_SUCCESSFULLY = "Android- Trip started by com.taxijet.driver.";
    public static final String TRIP_ENDED_BY_DRIVER_SUCCESSFULLY = "Android- Trip ended by com.taxijet.driver.";
    public static final String TRIP_CANCELLED_IN_PASSENGER_ABSENCE = "Android- Trip cancelled in com.taxijet.passenger's absence";
    public static final String TRIP_CANCELLED_BY_PASSENGER = "Android- Trip cancelled by com.taxijet.passenger.";

    /**
     * Rating events, one for each side of a trip.
     */
    public static final String PASSENGER_RATES_TRIP = "Android- Passenger's ratings for the trip.";
    public static final String DRIVER_RATES_PASSENGER = "Android- Driver's ratings for the trip.";
}
