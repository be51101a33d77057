/*
 * Request holder built only through setters. It has no getters, so its fields are read only by
 * whatever serialises it. Coordinates, distance and charges are strings, while the payment ids,
 * discount, surge and total are numbers. surgePrice is boxed, so it stays null when never set.
 */
package com.lanritro.model;

/**
 * Body of the ride now, ride later, operator and manual booking calls.
 */
public class BookACarModel {

    private String carTypeId;

    private String charges;

    private String sourceAddress;

    private String destinationAddress;

    /**
     * Both favourite-location ids stay null unless a caller sets them.
     */
    private String pickupFavouriteLocationsId;

    private String destinationFavouriteLocationsId;

    private String distance;

    /**
     * The s-prefixed pair goes with sourceAddress and the d-prefixed pair with destinationAddress.
     * Both pairs are kept as strings.
     */
    private String sLatitude;

    private String sLongitude;

    private String dLatitude;

    private String dLongitude;

    /**
     * Plain ints default to 0 when a caller never sets them.
     */
    private int paymentGatewayId;

    private int paymentType;

    /**
     * This flag is set separately from promoCodeId and promoDiscount. The class does not check
     * that they agree.
     */
    private boolean isPromoCodeApplied;

    private String promoCodeId;

    private double promoDiscount;

    /**
     * isRideLater goes with rideLaterPickupTimeLogs, which is a string the caller formats.
     */
    private boolean isRideLater;

    private String rideLaterPickupTimeLogs;

    private String rideShareNoOfPassenger;

    /**
     * Boxed Double, unlike the primitive total, so it stays null if setSurgePrice is never called.
     */
    private Double surgePrice;

    private boolean isSurgePriceApplied;

    private String surgePriceId;

    private double total;

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setPickupFavouriteLocationsId(String pickupFavouriteLocationsId) {
        this.pickupFavouriteLocationsId = pickupFavouriteLocationsId;
    }

    public void setDestinationFavouriteLocationsId(String destinationFavouriteLocationsId) {
        this.destinationFavouriteLocationsId = destinationFavouriteLocationsId;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * The setter names keep the lower-case prefix letter, as in setsLatitude and setdLatitude.
     */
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

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Setters for is-prefixed flags drop the prefix, so setPromoCodeApplied writes
     * isPromoCodeApplied.
     */
    public void setPromoCodeApplied(boolean promoCodeApplied) {
        isPromoCodeApplied = promoCodeApplied;
    }

    public void setPromoCodeId(String promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public void setPromoDiscount(double promoDiscount) {
        this.promoDiscount = promoDiscount;
    }

    public void setRideLater(boolean rideLater) {
        isRideLater = rideLater;
    }

    public void setRideLaterPickupTimeLogs(String rideLaterPickupTimeLogs) {
        this.rideLaterPickupTimeLogs = rideLaterPickupTimeLogs;
    }

    public void setRideShareNoOfPassenger(String rideShareNoOfPassenger) {
        this.rideShareNoOfPassenger = rideShareNoOfPassenger;
    }

    public void setSurgePrice(Double surgePrice) {
        this.surgePrice = surgePrice;
    }

    public void setSurgePriceApplied(boolean surgePriceApplied) {
        isSurgePriceApplied = surgePriceApplied;
    }

    public void setSurgePriceId(String surgePriceId) {
        this.surgePriceId = surgePriceId;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
