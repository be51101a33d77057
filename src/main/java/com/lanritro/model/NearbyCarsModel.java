/*
 * Holds server values with getters only. The coordinates are strings that callers must parse, and
 * the parse fails on null or non-numeric text.
 */
package com.lanritro.model;

/**
 * One car near the passenger, with its position as numeric strings.
 */
public class NearbyCarsModel {

    private String carTypeId;

    private String latitude;

    private String longitude;

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
