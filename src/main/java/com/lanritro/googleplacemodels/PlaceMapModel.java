/*
 * Gson target for an autocomplete reply; the predictions array fills the list, which stays null if
 * absent.
 */
package com.lanritro.googleplacemodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A Google place autocomplete reply.
 */
public class PlaceMapModel {

    @SerializedName("predictions")
    private ArrayList<PredictionModel> predictionList;

    public ArrayList<PredictionModel> getPredictionList() {
        return predictionList;
    }
}
