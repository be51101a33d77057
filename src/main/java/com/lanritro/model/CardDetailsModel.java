/*
 * Holds one card's data for Gson mapping and app use: the number, type, CVV, expiry month and
 * year, a nonce token, a formatted display string, a Stripe token and a user id. Fields annotated
 * with SerializedName bind to those JSON keys, and the other fields follow Gson's field naming
 * policy.
 */
package com.lanritro.model;

import com.google.gson.annotations.SerializedName;

public class CardDetailsModel {

    @SerializedName("nonceToken")
    private String nonceToken;

    @SerializedName("cardNumber")
    private String cardNumber;

    private String cardType;

    @SerializedName("cvv")
    private String cvv;

    /**
     * The JSON key expiryYear maps to validTillYear, and expiryMonth below maps to validTillMonth,
     * so renaming these fields keeps the wire names unchanged.
     */
    @SerializedName("expiryYear")
    private String validTillYear;

    @SerializedName("expiryMonth")
    private String validTillMonth;

    private String cardFormattedInfo;

    private String stripeToken;

    private String userId;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }


    public String getNonceToken() {
        return nonceToken;
    }

    public void setNonceToken(String nonceToken) {
        this.nonceToken = nonceToken;
    }

    public String getCardFormattedInfo() {
        return cardFormattedInfo;
    }

    public void setCardFormattedInfo(String cardFormattedInfo) {
        this.cardFormattedInfo = cardFormattedInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getValidTillYear() {
        return validTillYear;
    }

    public void setValidTillYear(String validTillYear) {
        this.validTillYear = validTillYear;
    }

    public String getValidTillMonth() {
        return validTillMonth;
    }

    public void setValidTillMonth(String validTillMonth) {
        this.validTillMonth = validTillMonth;
    }

    /**
     * The accessors getToken and setToken read and write the stripeToken field, so under Gson's
     * default naming the JSON key is stripeToken, not token.
     */
    public String getToken() {
        return stripeToken;
    }

    public void setToken(String stripeToken) {
        this.stripeToken = stripeToken;
    }
}
