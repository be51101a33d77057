/*
 * Setters only. All four coordinates are boxed Double, so any left unset stay null instead of 0.0.
 */
package com.lanritro.model;

/**
 * Body of the pickup and destination validation calls.
 */
public class LocationInputModel {

    private Double sLatitude;

    private Double sLongitude;

    private Double dLatitude;

    private Double dLongitude;

    public void setsLatitude(Double sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(Double sLongitude) {
        this.sLongitude = sLongitude;
    }

    /**
     * The d-prefixed pair is set separately from the s-prefixed pair, so either can be sent alone.
     */
    public void setdLatitude(Double dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(Double dLongitude) {
        this.dLongitude = dLongitude;
    }
}
