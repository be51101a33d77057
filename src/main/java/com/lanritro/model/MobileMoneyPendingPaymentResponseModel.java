/*
 * Pairs one PendingPaymentDetailsModel with a list of MobileMoneySubPaymentGatewayModel entries,
 * each held and returned as set.
 */
package com.lanritro.model;

import java.util.ArrayList;

public class MobileMoneyPendingPaymentResponseModel {

    private PendingPaymentDetailsModel pendingPaymentDetails;

    /**
     * The getter returns the same ArrayList that was set, so changes a caller makes to it show up
     * here; it is null until set.
     */
    private ArrayList<MobileMoneySubPaymentGatewayModel> subPaymentGatewayDetails;

    public PendingPaymentDetailsModel getPendingPaymentDetails() {
        return pendingPaymentDetails;
    }

    public void setPendingPaymentDetails(PendingPaymentDetailsModel pendingPaymentDetails) {
        this.pendingPaymentDetails = pendingPaymentDetails;
    }

    public ArrayList<MobileMoneySubPaymentGatewayModel> getSubPaymentGatewayDetails() {
        return subPaymentGatewayDetails;
    }

    public void setSubPaymentGatewayDetails(ArrayList<MobileMoneySubPaymentGatewayModel> subPaymentGatewayDetails) {
        this.subPaymentGatewayDetails = subPaymentGatewayDetails;
    }
}
