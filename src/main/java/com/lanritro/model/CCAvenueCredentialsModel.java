/*
 * Getters only. Choosing between liveURL and testURL is left to the caller, and all four values
 * are null when absent.
 */
package com.lanritro.model;

/**
 * CCAvenue merchant credentials and the live and test payment URLs.
 */
public class CCAvenueCredentialsModel {

    private String accessCode;

    private String merchantId;

    private String liveURL;

    private String testURL;

    public String getAccessCode() {
        return accessCode;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getLiveURL() {
        return liveURL;
    }

    public String getTestURL() {
        return testURL;
    }
}
