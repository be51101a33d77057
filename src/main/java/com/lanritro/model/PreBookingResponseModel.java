/*
 * Holds card availability, number and type, the strings skKey and pkKey, a booking time range and
 * a paid flag, each with its own getter and setter.
 */
package com.lanritro.model;

public class PreBookingResponseModel {

    private boolean cardAvailable;

    private String cardNumber;

    private String cardType;

    /**
     * skKey and pkKey are plain strings stored as given; nothing here reads, checks or combines
     * them.
     */
    private String skKey;

    private String pkKey;

    /**
     * Both times default to 0 and are stored as given, with no check that the minimum does not
     * exceed the maximum.
     */
    private int minBookingTime;

    private int maxBookingTime;

    /**
     * The accessors drop the field's is prefix, so bean mapping sees paymentPaid and field mapping
     * sees isPaymentPaid.
     */
    private boolean isPaymentPaid;

    public boolean isCardAvailable() {
        return cardAvailable;
    }

    public void setCardAvailable(boolean cardAvailable) {
        this.cardAvailable = cardAvailable;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getSkKey() {
        return skKey;
    }

    public void setSkKey(String skKey) {
        this.skKey = skKey;
    }

    public String getPkKey() {
        return pkKey;
    }

    public void setPkKey(String pkKey) {
        this.pkKey = pkKey;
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

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public void setPaymentPaid(boolean paymentPaid) {
        isPaymentPaid = paymentPaid;
    }
}
