/*
 * Holds a getter-only result. The status is text that callers compare, and amount is a primitive
 * double that reads 0.0 when missing.
 */
package com.lanritro.model;

/**
 * Result of a Tigo payment for a tour.
 */
public class TigoPaymentTransactionModel {

    private String userTourId;

    private double amount;

    private String transactionStatus;

    private String transactionMessage;

    /**
     * The transaction reference as received; null if it is absent.
     */
    private String transactionRefId;

    public String getUserTourId() {
        return userTourId;
    }

    public double getAmount() {
        return amount;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getTransactionMessage() {
        return transactionMessage;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }
}
