/*
 * Bundles CCAvenue gateway settings: a test and a live transaction URL, the merchant id, access
 * code and encryption key, and a flag for the live environment. The class stores both URLs side by
 * side and does not itself pick one, so any choice made by isLiveEnv is left to the caller.
 */
package com.lanritro.model;

public class CCAvenueDetailsModel {

    private String testCCavenueTransURL,liveCCavenueTransURL, merchantId, accessCode,encryptionKey;
    /**
     * A primitive boolean, so it reads false (not live) until setLiveEnv is called.
     */
    private boolean isLiveEnv;

    public String getTestCCavenueTransURL() {
        return testCCavenueTransURL;
    }

    public void setTestCCavenueTransURL(String testCCavenueTransURL) {
        this.testCCavenueTransURL = testCCavenueTransURL;
    }

    public String getLiveCCavenueTransURL() {
        return liveCCavenueTransURL;
    }

    public void setLiveCCavenueTransURL(String liveCCavenueTransURL) {
        this.liveCCavenueTransURL = liveCCavenueTransURL;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public boolean isLiveEnv() {
        return isLiveEnv;
    }

    public void setLiveEnv(boolean liveEnv) {
        isLiveEnv = liveEnv;
    }
}
