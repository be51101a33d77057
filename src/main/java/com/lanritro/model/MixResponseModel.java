/*
 * Holds four text fields with getters only, so the app cannot set them; any of them is null until
 * filled.
 */
package com.lanritro.model;

/**
 * The about us, privacy, refund and terms texts, as HTML.
 */
public class MixResponseModel {

    private String aboutUs;

    private String privacyPolicy;

    private String refundPolicy;

    private String termsConditions;

    public String getAboutUs() {
        return aboutUs;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getRefundPolicy() {
        return refundPolicy;
    }

    public String getTermsConditions() {
        return termsConditions;
    }
}
