/*
 * Holds a list of NearbyCarsModel entries together with one RideShareFareReponseModel, both
 * returned as the same objects that were set.
 */
package com.lanritro.model;

import java.util.ArrayList;

public class NearbyCarResponseModel {

    /**
     * Null until setDriverList runs, so callers that iterate it must set or check it first.
     */
    private ArrayList<NearbyCarsModel> driverList;

    private RideShareFareReponseModel rideShareFareDetails;

    public ArrayList<NearbyCarsModel> getDriverList() {
        return driverList;
    }

    public void setDriverList(ArrayList<NearbyCarsModel> driverList) {
        this.driverList = driverList;
    }

    public RideShareFareReponseModel getRideShareFareDetails() {
        return rideShareFareDetails;
    }

    public void setRideShareFareDetails(RideShareFareReponseModel rideShareFareDetails) {
        this.rideShareFareDetails = rideShareFareDetails;
    }
}
