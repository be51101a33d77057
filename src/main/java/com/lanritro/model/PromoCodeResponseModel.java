package com.lanritro.model;

/**
 * Reply to the promo code call. Declared as a field by its callers and never filled.
 */
public class PromoCodeResponseModel {
}
