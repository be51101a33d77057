/*
 * Request holder with setters and no getters. The coordinates and passenger count are strings, and
 * any field left unset stays null or false.
 */
package com.lanritro.model;

/**
 * Body of the estimate fare call.
 */
public class EstimateFareRequestModel {

    private String carTypeId;

    private String sLatitude;

    private String sLongitude;

    private String dLatitude;

    private String dLongitude;

    /**
     * Carries the promo code text itself, whereas BookACarModel carries a promoCodeId.
     */
    private String promoCode;

    /**
     * Passenger count as a string, set separately from the isRideShareTour flag.
     */
    private String rideShareNoOfPassenger;

    private boolean isRideShareTour;

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public void setsLatitude(String sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(String sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setdLatitude(String dLatitude) {
        this.dLatitude = dLatitude;
    }

    public void setdLongitude(String dLongitude) {
        this.dLongitude = dLongitude;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setRideShareNoOfPassenger(String rideShareNoOfPassenger) {
        this.rideShareNoOfPassenger = rideShareNoOfPassenger;
    }

    /**
     * The setter drops the is prefix but writes isRideShareTour.
     */
    public void setRideShareTour(boolean rideShareTour) {
        isRideShareTour = rideShareTour;
    }
}
