/*
 * Gson maps the JSON keys formatted_address and geometry onto these two fields. There are getters
 * only, so the values come solely from parsing.
 */
package com.lanritro.googleplacemodels;

import com.google.gson.annotations.SerializedName;

/**
 * One Google geocoding result: the formatted address and its geometry.
 */
public class ResultGeoCodeModel {

    @SerializedName("formatted_address")
    private String formattedAddress;

    @SerializedName("geometry")
    private GeoMetryModel geoMetryModel;

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public GeoMetryModel getGeoMetryModel() {
        return geoMetryModel;
    }
}
