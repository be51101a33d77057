/*
 * Pairs a credits amount with a CCAvenueTransactionModel, stored in the field
 * rechargeCcavenueResponseLogModel and reached through its accessors.
 */
package com.lanritro.model;

public class CCAvenueWalletTransactionModel {

    /**
     * Primitive double, so credits reads 0.0 until set.
     */
    private double credits;
    private CCAvenueTransactionModel rechargeCcavenueResponseLogModel;

    public double getCredits() {
        return credits;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }

    public CCAvenueTransactionModel getRechargeCcavenueResponseLogModel() {
        return rechargeCcavenueResponseLogModel;
    }

    public void setRechargeCcavenueResponseLogModel(CCAvenueTransactionModel responseModel) {
        this.rechargeCcavenueResponseLogModel = responseModel;
    }
}
