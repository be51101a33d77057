/*
 * Holds the credits figure as a String, so a caller that wants a number must parse it; the field
 * is null until set.
 */
package com.lanritro.model;

public class CreditApiModel {

    private String taxijetCredits;

    /**
     *
     * @return
     *     The taxijetCredits
     */
    public String getTaxijetCredits() {
        return taxijetCredits;
    }

    /**
     *
     * @param taxijetCredits
     *     The taxijetCredits
     */
    public void setTaxijetCredits(String taxijetCredits) {
        this.taxijetCredits = taxijetCredits;
    }
}
