/*
 * Both fields are write-only primitives, so unset they are 0 and false; amount is an int and
 * cannot hold fractions.
 */
package com.lanritro.model;

/**
 * Body of the make payment call: the amount and whether it recharges the wallet.
 */
public class MakePaymentModel {

    private int amount;

    private boolean isWallet;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setWallet(boolean wallet) {
        isWallet = wallet;
    }
}
