/*
 * Gson target holding the location object of a geocoding result's geometry.
 */
package com.lanritro.googleplacemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Geometry of a Google geocoding result.
 */
public class GeoMetryModel {

    @SerializedName("location")
    private LocationModel locationModel;

    public LocationModel getLocationModel() {
        return locationModel;
    }
}
