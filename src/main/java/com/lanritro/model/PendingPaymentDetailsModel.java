/*
 * Holds the details of one pending payment as a plain bean: names, phone number and code, email,
 * photo URL, source and destination addresses, the final amount collected, a long dateTime, a paid
 * flag, two tour ids and a customer identifier. Every field has its own getter and setter, and
 * none is derived from another.
 */
package com.lanritro.model;

public class PendingPaymentDetailsModel {

    /**
     * Fields with a one-letter prefix, such as pFirstName and dPhotoUrl, get accessors that keep
     * the prefix lowercase, as in getpFirstName and setdPhotoUrl; renaming only one side breaks
     * the match between accessor and field name.
     */
    private String pFirstName;

    private String dPhotoUrl;

    private String pPhoneNo;

    private String pPhoneNoCode;

    private String pEmail;

    private String sourceAddress;

    private String destinationAddress;

    /**
     * Stored as a double and returned as set; no rounding or currency is applied here.
     */
    private double finalAmountCollected;

    /**
     * A primitive long that defaults to 0 when unset; this class does not fix its unit.
     */
    private long dateTime;

    private String pLastName;

    /**
     * Defaults to false; its accessors are isPaymentPaid and setPaymentPaid, so mapping by
     * accessor sees paymentPaid while mapping by field sees isPaymentPaid.
     */
    private boolean isPaymentPaid;

    /**
     * tourId and userTourId are separate strings; setting one leaves the other null.
     */
    private String tourId;

    private String userTourId;

    /**
     * Held apart from pFirstName; each has its own accessors and neither fills the other.
     */
    private String firstName;

    private String customerIdentifier;

    public String getCustomerIdentifier() {
        return customerIdentifier;
    }

    public void setCustomerIdentifier(String customerIdentifier) {
        this.customerIdentifier = customerIdentifier;
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public void setUserTourId(String userTourId) {
        this.userTourId = userTourId;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public void setdPhotoUrl(String dPhotoUrl) {
        this.dPhotoUrl = dPhotoUrl;
    }

    public String getpPhoneNo() {
        return pPhoneNo;
    }

    public void setpPhoneNo(String pPhoneNo) {
        this.pPhoneNo = pPhoneNo;
    }

    public String getpPhoneNoCode() {
        return pPhoneNoCode;
    }

    public void setpPhoneNoCode(String pPhoneNoCode) {
        this.pPhoneNoCode = pPhoneNoCode;
    }

    public String getpEmail() {
        return pEmail;
    }

    public void setpEmail(String pEmail) {
        this.pEmail = pEmail;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public double getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public void setFinalAmountCollected(double finalAmountCollected) {
        this.finalAmountCollected = finalAmountCollected;
    }

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public void setPaymentPaid(boolean paymentPaid) {
        isPaymentPaid = paymentPaid;
    }

    public String getpFirstName() {
        return pFirstName;
    }

    public void setpFirstName(String pFirstName) {
        this.pFirstName = pFirstName;
    }

    public String getpLastName() {
        return pLastName;
    }

    public void setpLastName(String pLastName) {
        this.pLastName = pLastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
