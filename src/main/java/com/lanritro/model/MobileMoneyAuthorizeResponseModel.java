/*
 * Holds the reply of a mobile money authorize step as six strings: a transaction reference, an
 * auth code, a tour id, a creation time and two redirect URLs, each with a plain getter and
 * setter.
 */
package com.lanritro.model;

public class MobileMoneyAuthorizeResponseModel {

    private String transactionRefId;

    private String redirectUrl;

    private String authCode;

    /**
     * Kept as raw text; nothing here parses or validates it as a date.
     */
    private String creationDateTime;

    /**
     * Stored separately from redirectUrl; setting one never fills the other.
     */
    private String localRedirectUrl;

    private String tourId;

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public void setTransactionRefId(String transactionRefId) {
        this.transactionRefId = transactionRefId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getCreationDateTime() {
        return creationDateTime;
    }

    public void setCreationDateTime(String creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public String getLocalRedirectUrl() {
        return localRedirectUrl;
    }

    public void setLocalRedirectUrl(String localRedirectUrl) {
        this.localRedirectUrl = localRedirectUrl;
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }
}
