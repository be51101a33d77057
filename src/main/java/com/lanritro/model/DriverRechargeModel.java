/*
 * Holds a ride count and a per-ride fare, both boxed and null until set. Here the fare is a
 * Double, unlike the Integer used in DriverRechargeHistoryListModel.
 */
package com.lanritro.model;

public class DriverRechargeModel {

    private Integer noOfRides;
    private Double perRideFare;

    public Double getPerRideFare() {
        return perRideFare;
    }

    public void setPerRideFare(Double perRideFare) {
        this.perRideFare = perRideFare;
    }

    public Integer getNoOfRides() {
        return noOfRides;
    }

    public void setNoOfRides(Integer noOfRides) {
        this.noOfRides = noOfRides;
    }
}
