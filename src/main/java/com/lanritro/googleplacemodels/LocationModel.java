/*
 * Gson fills lat and lng; they are boxed, so missing keys stay null.
 */
package com.lanritro.googleplacemodels;

/**
 * A point of a Google geocoding result.
 */
public class LocationModel {

    private Double lat;

    private Double lng;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
