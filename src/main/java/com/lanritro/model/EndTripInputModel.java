/*
 * Setters only. distance is sent as a string and waitingTime as a long, which is 0 if never set.
 */
package com.lanritro.model;

/**
 * Body of the end-tour call for a ride-share trip: tour id, distance and waiting time.
 */
public class EndTripInputModel {

    private String tourId;

    private String distance;

    /**
     * A primitive long, so an unset value is sent as 0 rather than left out.
     */
    private long waitingTime;

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }
}
