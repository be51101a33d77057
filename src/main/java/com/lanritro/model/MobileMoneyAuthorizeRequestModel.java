/*
 * Collects the tour, payer and gateway values a caller sets before the authorise request. Every
 * field is write-only, nothing is validated, and unset strings stay null.
 */
package com.lanritro.model;

/**
 * Body of the mobile money authorise call for a tour.
 */
public class MobileMoneyAuthorizeRequestModel {

    private String tourId;

    /**
     * Kept as a string here, unlike the int in MakePaymentModel and the Double in
     * WalletInputModel, so the caller decides its formatting.
     */
    private String amount;

    private String firstName;

    private String lastName;

    private String emailId;

    private String subscriberId;

    private String country;

    private String countryCode;

    /**
     * Free text; the class sets no default.
     */
    private String environment;

    /**
     * The gateway ids are primitive ints, so an unset id stays 0 rather than null.
     */
    private int paymentGatewayId;

    private int subPaymentGatewayId;

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public void setSubPaymentGatewayId(int subPaymentGatewayId) {
        this.subPaymentGatewayId = subPaymentGatewayId;
    }
}
