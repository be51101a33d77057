/*
 * Fares have getters only and are primitive doubles, so a missing fare reads as 0.0, not null.
 */
package com.lanritro.model;

/**
 * Ride-share fares for one and for two seats.
 */
public class RideShareFareReponseModel {

    private double oneSeatFare;

    private double twoSeatFare;

    public double getOneSeatFare() {
        return oneSeatFare;
    }

    public double getTwoSeatFare() {
        return twoSeatFare;
    }
}
