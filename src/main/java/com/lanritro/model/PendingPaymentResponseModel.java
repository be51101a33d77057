/*
 * Pairs one PendingPaymentDetailsModel with one CCAvenueCredentialsModel; both are returned as the
 * same objects that were set and are null until then.
 */
package com.lanritro.model;

public class PendingPaymentResponseModel {

    private PendingPaymentDetailsModel pendingPaymentDetails;

    /**
     * Set independently of the payment details, so either one may be present without the other.
     */
    private CCAvenueCredentialsModel ccAvenueDetails;

    public PendingPaymentDetailsModel getPendingPaymentDetails() {
        return pendingPaymentDetails;
    }

    public void setPendingPaymentDetails(PendingPaymentDetailsModel pendingPaymentDetails) {
        this.pendingPaymentDetails = pendingPaymentDetails;
    }

    public CCAvenueCredentialsModel getCcAvenueDetails() {
        return ccAvenueDetails;
    }

    public void setCcAvenueDetails(CCAvenueCredentialsModel ccAvenueDetails) {
        this.ccAvenueDetails = ccAvenueDetails;
    }
}
