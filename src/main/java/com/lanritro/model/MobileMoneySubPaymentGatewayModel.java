/*
 * Pairs a numeric sub payment gateway id with a gateway name; the id defaults to 0 and the name to
 * null until their setters run.
 */
package com.lanritro.model;

public class MobileMoneySubPaymentGatewayModel {

    private int subPaymentGatewayId;

    private String paymentGatewayName;

    public int getSubPaymentGatewayId() {
        return subPaymentGatewayId;
    }

    public void setSubPaymentGatewayId(int subPaymentGatewayId) {
        this.subPaymentGatewayId = subPaymentGatewayId;
    }

    public String getPaymentGatewayName() {
        return paymentGatewayName;
    }

    public void setPaymentGatewayName(String paymentGatewayName) {
        this.paymentGatewayName = paymentGatewayName;
    }
}
