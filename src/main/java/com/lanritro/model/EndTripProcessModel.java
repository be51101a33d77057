/*
 * Holds the results of processing a trip's end: the invoice total and tax, promo discounts, used
 * credits, wallet negative, the amounts to collect and collected, cash flags, a payment status and
 * message, and the count of ride-share tours. Most fields share names with fields in EndTripModel.
 * Here every numeric and flag field except availableRides is a primitive, so each reads 0 or false
 * rather than null until set. Every getter returns its field as stored, with no derivation between
 * fields.
 */
package com.lanritro.model;

public class EndTripProcessModel {

    /**
     * cashCollected is an int here, while EndTripModel holds it as a double, so moving a
     * fractional amount between the two needs a cast that drops the fraction; for example, 12.75
     * becomes 12.
     */
    private int cashCollected;
    private boolean cashReceived;
    private int paymentStatusCode;
    private String message;
    private double walletNegative;
    private double amountToCollect;
    private double remainingPromoDiscount;
    private double promoCodeDiscount;
    private double usedCredits;
    private double invoiceTotal;
    /**
     * finalAmountCollected has no counterpart in EndTripModel, and nothing here ties it to
     * amountToCollect or cashCollected.
     */
    private double finalAmountCollected;
    private double totalTaxAmount;
    private int totalCurrentRideShareTours;
    private double total;

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }


    public double getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public void setFinalAmountCollected(double finalAmountCollected) {
        this.finalAmountCollected = finalAmountCollected;
    }


    public double getWalletNegative() {
        return walletNegative;
    }

    public void setWalletNegative(double walletNegative) {
        this.walletNegative = walletNegative;
    }


    public double getRemainingPromoDiscount() {
        return remainingPromoDiscount;
    }

    public void setRemainingPromoDiscount(double remainingPromoDiscount) {
        this.remainingPromoDiscount = remainingPromoDiscount;
    }

    public double getInvoiceTotal() {
        return invoiceTotal;
    }

    public void setInvoiceTotal(double invoiceTotal) {
        this.invoiceTotal = invoiceTotal;
    }



    public double getPromoCodeDiscount() {
        return promoCodeDiscount;
    }

    public void setPromoCodeDiscount(double promoCodeDiscount) {
        this.promoCodeDiscount = promoCodeDiscount;
    }





    public double getUsedCredits() {
        return usedCredits;
    }

    public void setUsedCredits(double usedCredits) {
        this.usedCredits = usedCredits;
    }



    /**
     * availableRides is the only boxed numeric field, so getAvailableRides returns null until set.
     * It is declared midway through the class, but like any field it is visible to all methods.
     */
    private Integer availableRides;

    public boolean isCashReceived() {
        return cashReceived;
    }

    public void setCashReceived(boolean cashReceived) {
        this.cashReceived = cashReceived;
    }

    public int getCashCollected() {
        return cashCollected;
    }

    public void setCashCollected(int cashCollected) {
        this.cashCollected = cashCollected;
    }

    public int getPaymentStatusCode() {
        return paymentStatusCode;
    }

    public void setPaymentStatusCode(int paymentStatusCode) {
        this.paymentStatusCode = paymentStatusCode;
    }

    public double getAmountToCollect() {
        return amountToCollect;
    }

    public void setAmountToCollect(double amountToCollect) {
        this.amountToCollect = amountToCollect;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public Integer getAvailableRides() {
        return availableRides;
    }


    /**
     * Accepts null, which getAvailableRides then returns as is.
     */
    public void setAvailableRides(Integer availableRides) {
        this.availableRides = availableRides;
    }

    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(double totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public int getTotalCurrentRideShareTours() {
        return totalCurrentRideShareTours;
    }

    public void setTotalCurrentRideShareTours(int totalCurrentRideShareTours) {
        this.totalCurrentRideShareTours = totalCurrentRideShareTours;
    }
}
