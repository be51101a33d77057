/*
 * Holds description and place_id. The getter keeps the underscore as getPlace_id, matching the
 * field.
 */
package com.lanritro.model;

/**
 * One Google place autocomplete prediction.
 */
public class GooglePlaceModel {

    private String description;

    private String place_id;

    public String getDescription() {
        return description;
    }

    public String getPlace_id() {
        return place_id;
    }
}
