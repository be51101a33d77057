/*
 * Gson target for a geocoding reply; its results array fills the list, which stays null if absent.
 */
package com.lanritro.googleplacemodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A Google geocoding reply.
 */
public class GeoCodeModel {

    @SerializedName("results")
    private ArrayList<ResultGeoCodeModel> resultGeoCodeList;

    public ArrayList<ResultGeoCodeModel> getResultGeoCodeList() {
        return resultGeoCodeList;
    }
}
