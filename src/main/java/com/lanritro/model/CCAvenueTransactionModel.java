/*
 * Read-only record. amount is boxed, so a missing value is null rather than 0. Every other field
 * is a string kept exactly as received.
 */
package com.lanritro.model;

/**
 * CCAvenue's record of one wallet recharge.
 */
public class CCAvenueTransactionModel {

    private Double amount;

    private String orderStatus;

    /**
     * Null unless the reply carries a failure message.
     */
    private String failureMessage;

    private String bankRefNo;

    private String cardName;

    private String orderId;

    private String paymentMode;

    public Double getAmount() {
        return amount;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public String getBankRefNo() {
        return bankRefNo;
    }

    public String getCardName() {
        return cardName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }
}
