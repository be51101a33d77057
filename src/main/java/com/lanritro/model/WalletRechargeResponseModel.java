/*
 * Read-only carrier for the recharge reply; the field has no setter, so only reflection-based
 * parsing can fill it.
 */
package com.lanritro.model;

/**
 * Reply to the wallet recharge call, with the CCAvenue credentials to pay with.
 */
public class WalletRechargeResponseModel {

    private CCAvenueCredentialsModel ccAvenueDetails;

    public CCAvenueCredentialsModel getCcAvenueDetails() {
        return ccAvenueDetails;
    }
}
