/*
 * Has getters only. mode is a String, so callers must compare it with the text "2", and the
 * meaning of discount depends on it.
 */
package com.lanritro.model;

/**
 * A promo code with its discount; mode "2" is a percentage.
 */
public class PromoCodeModel {

    private String promoCode;

    private String mode;

    private double discount;

    public String getPromoCode() {
        return promoCode;
    }

    public String getMode() {
        return mode;
    }

    public double getDiscount() {
        return discount;
    }
}
