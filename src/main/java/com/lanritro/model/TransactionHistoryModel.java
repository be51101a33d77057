package com.lanritro.model;

/**
 * One payment transaction of the passenger. It is also sent back as the body of the Moov payment
 * confirmation.
 */
public class TransactionHistoryModel {

    private String orderId;

    private String amount;

    private String paymentType;

    private String status;

    /**
     * Epoch milliseconds as a string.
     */
    private String createdAt;

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
