/*
 * Holds booking and payment settings as a plain bean: the allowed booking time range, a fixed fare
 * flag and amount, the car fare, city region and country ids, currency symbol, wallet and minimum
 * recharge amounts, distance type, payment gateway id and saved card details. Each field is read
 * and written on its own, and no method derives or checks one value from another.
 */
package com.lanritro.model;

public class MinMaxTimeModel {

    private int minBookingTime;

    private int maxBookingTime;

    /**
     * The flag and the amount below share the setter name setFixedFare and differ only by
     * parameter type; setFixedFare(true) sets this flag, while setFixedFare(0) widens the int to
     * double and sets the amount to 0.0, leaving the flag untouched.
     */
    private boolean isFixedFare;

    private FareDetailModel carFare;

    private double fixedFare;

    private String multicityCityRegionId;

    private String currencySymbol;

    private boolean isCardAvailable;

    private CardDetailsModel userCardDetails;

    /**
     * Numeric country id, while the city region id above is a String; the two are stored
     * separately with no check that they belong together.
     */
    private int multicityCountryId;

    private double minimumRechargeAmount;

    /**
     * Wallet amount and minimum recharge amount default to 0.0 and are not compared with each
     * other here.
     */
    private double walletAmount;

    private String distanceType;

    private int paymentGatewayId;

    public double getFixedFare() {
        return fixedFare;
    }

    public void setFixedFare(double fixedFare) {
        this.fixedFare = fixedFare;
    }

    /**
     * Returns the flag, not the amount; getFixedFare returns the amount.
     */
    public boolean isFixedFare() {
        return isFixedFare;
    }

    public void setFixedFare(boolean fixedFare) {
        isFixedFare = fixedFare;
    }

    public double getMinimumRechargeAmount() {
        return minimumRechargeAmount;
    }

    public void setMinimumRechargeAmount(double minimumRechargeAmount) {
        this.minimumRechargeAmount = minimumRechargeAmount;
    }

    public double getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(double walletAmount) {
        this.walletAmount = walletAmount;
    }

    public String getDistanceType() {
        return distanceType;
    }

    public void setDistanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    public CardDetailsModel getUserCardDetails() {
        return userCardDetails;
    }

    public void setUserCardDetails(CardDetailsModel userCardDetails) {
        this.userCardDetails = userCardDetails;
    }

    public int getPaymentGatewayId() {
        return paymentGatewayId;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public int getMulticityCountryId() {
        return multicityCountryId;
    }

    public void setMulticityCountryId(int multicityCountryId) {
        this.multicityCountryId = multicityCountryId;
    }

    public FareDetailModel getCarFare() {
        return carFare;
    }

    public void setCarFare(FareDetailModel carFare) {
        this.carFare = carFare;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getMulticityCityRegionId() {
        return multicityCityRegionId;
    }

    public void setMulticityCityRegionId(String multicityCityRegionId) {
        this.multicityCityRegionId = multicityCityRegionId;
    }

    public boolean isCardAvailable() {
        return isCardAvailable;
    }

    public void setCardAvailable(boolean cardAvailable) {
        isCardAvailable = cardAvailable;
    }

    public int getMinBookingTime() {
        return minBookingTime;
    }

    public void setMinBookingTime(int minBookingTime) {
        this.minBookingTime = minBookingTime;
    }

    public int getMaxBookingTime() {
        return maxBookingTime;
    }

    public void setMaxBookingTime(int maxBookingTime) {
        this.maxBookingTime = maxBookingTime;
    }
}
