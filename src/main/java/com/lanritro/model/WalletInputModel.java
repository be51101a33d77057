/*
 * Holds one write-only boxed Double, null until set; unlike MakePaymentModel, it can hold
 * fractions.
 */
package com.lanritro.model;

/**
 * Body of the wallet recharge call.
 */
public class WalletInputModel {

    private Double rechargeAmount;

    public void setRechargeAmount(Double rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }
}
