/*
 * Getters only. The numeric gateway ids default to 0 and the strings to null when the reply leaves
 * them out.
 */
package com.lanritro.model;

/**
 * Application settings from the server: currency, distance unit and payment gateway.
 */
public class AppSettingsModel {

    private String currencySymbol;

    private String distanceType;

    /**
     * Factor that turns a distance in kilometres into distanceType units.
     */
    private double distanceUnits;

    private int paymentGatewayId;

    private int paymentTriggerById;

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDistanceType() {
        return distanceType;
    }

    /**
     * Multiply kilometres by this value to get the displayed distance. For example, a factor of
     * 0.5 turns 10 km into 5 units.
     */
    public double getDistanceUnits() {
        return distanceUnits;
    }

    public int getPaymentGatewayId() {
        return paymentGatewayId;
    }

    public int getPaymentTriggerById() {
        return paymentTriggerById;
    }
}
