/*
 * Read-only fare entry keyed by carTypeId. Every amount is a primitive double, so a missing value
 * reads 0.0 and cannot be told apart from a real zero.
 */
package com.lanritro.model;

/**
 * Fare rules of one car type.
 */
public class FareDetailModel {

    private String carTypeId;

    /**
     * Each figure is stored exactly as received; no fare is computed in this class.
     */
    private double initialFare;

    private double minimumFare;

    private double perKmFare;

    private double perMinuteFare;

    private double freeDistance;

    private double bookingFees;

    private double cancellationCharges;

    private double discount;

    public String getCarTypeId() {
        return carTypeId;
    }

    public double getInitialFare() {
        return initialFare;
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public double getPerKmFare() {
        return perKmFare;
    }

    public double getPerMinuteFare() {
        return perMinuteFare;
    }

    public double getFreeDistance() {
        return freeDistance;
    }

    public double getBookingFees() {
        return bookingFees;
    }

    public double getCancellationCharges() {
        return cancellationCharges;
    }

    public double getDiscount() {
        return discount;
    }
}
