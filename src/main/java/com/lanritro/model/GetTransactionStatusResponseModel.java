/*
 * Read-only. credits is boxed, so it reads null when the reply has no credits field.
 */
package com.lanritro.model;

/**
 * Status of a wallet recharge transaction and the credits it gave.
 */
public class GetTransactionStatusResponseModel {

    private String orderStatus;

    private Double credits;

    public String getOrderStatus() {
        return orderStatus;
    }

    public Double getCredits() {
        return credits;
    }
}
