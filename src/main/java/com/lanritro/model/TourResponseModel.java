package com.lanritro.model;

import java.util.ArrayList;

/**
 * One page of the driver's advance jobs.
 */
public class TourResponseModel {

    private ArrayList<TourDetailModel> tourList;

    public ArrayList<TourDetailModel> getTourList() {
        return tourList;
    }
}
