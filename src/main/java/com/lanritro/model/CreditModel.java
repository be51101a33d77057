/*
 * Getters only. credit is a primitive double and reads 0.0 when absent. The two benefits are boxed
 * and read null, so a missing benefit can be told apart from a zero one.
 */
package com.lanritro.model;

/**
 * The passenger's credit balance and referral code, with the referral benefits for sender and
 * receiver.
 */
public class CreditModel {

    private double credit;

    private Double senderBenefit;

    private Double receiverBenefit;

    private String referralCode;

    public double getCredit() {
        return credit;
    }

    public Double getSenderBenefit() {
        return senderBenefit;
    }

    public Double getReceiverBenefit() {
        return receiverBenefit;
    }

    public String getReferralCode() {
        return referralCode;
    }
}
