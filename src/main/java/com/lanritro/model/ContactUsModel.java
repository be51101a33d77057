/*
 * Every field is a string with a getter and no setter. This includes latitude and longitude, so
 * they need parsing before any numeric use.
 */
package com.lanritro.model;

/**
 * Contact details of the operator: address, phone numbers with their country codes, and map
 * position.
 */
public class ContactUsModel {

    private String address;

    private String email;

    private String fax;

    /**
     * Coordinates are stored as text and are null when absent.
     */
    private String latitude;

    private String longitude;

    /**
     * Each phone number is kept apart from its country code, which has its own field.
     */
    private String phoneNumberOne;

    private String phoneNumberOneCode;

    private String phoneNumberTwo;

    private String phoneNumberTwoCode;

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhoneNumberOne() {
        return phoneNumberOne;
    }

    public String getPhoneNumberOneCode() {
        return phoneNumberOneCode;
    }

    public String getPhoneNumberTwo() {
        return phoneNumberTwo;
    }

    public String getPhoneNumberTwoCode() {
        return phoneNumberTwoCode;
    }
}
