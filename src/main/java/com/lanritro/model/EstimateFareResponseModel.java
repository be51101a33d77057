/*
 * Holds the result of one fare estimate as a plain bean: the fare before and after discount, the
 * discount itself, trip distance, promo code and surge details, a booking time window, card
 * details and the currency. Every field is set and read on its own through its getter and setter,
 * and no method computes, checks or links any value, so whoever fills it must keep related fields
 * consistent. Nested models such as PromoCodeModel and FareDetailModel are returned as the same
 * references that were set.
 */
package com.lanritro.model;

public class EstimateFareResponseModel {

    /**
     * Stored beside both estimate fares rather than derived from them; for example, setting 120.0
     * without discount and 100.0 with discount does not make this 20.0 by itself.
     */
    private double discount;

    private double distanceInMeters;

    private String carTypeId;

    /**
     * This and estimateFareWithoutDiscount are two separate totals; reading this one gives 0.0 if
     * only the other was set, since a primitive double defaults to zero.
     */
    private double estimateFareWithDiscount;

    private double estimateFareWithoutDiscount;

    private String promoCode;

    private String mode;

    /**
     * The field keeps the is prefix while its accessors are isPromoCodeApplied and
     * setPromoCodeApplied, so anything that maps by field name sees isPromoCodeApplied and
     * anything that maps by accessor sees promoCodeApplied.
     */
    private boolean isPromoCodeApplied;

    private String promoCodeId;

    private PromoCodeModel promoCodeModel;

    private String currency;

    /**
     * carFare and carFareDetails share the FareDetailModel type but are separate references;
     * setting one leaves the other null.
     */
    private FareDetailModel carFare;

    private boolean isSurgePriceApplied;

    private String surgePriceId;

    private FareDetailModel carFareDetails;

    /**
     * Plain string carried with the estimate; this class neither reads nor checks it.
     */
    private String pkKey;

    /**
     * Both booking times are ints stored as given; nothing orders them, so a maximum below the
     * minimum is kept as it is.
     */
    private int minBookingTime;

    private int maxBookingTime;

    /**
     * Boxed Double unlike the other amounts, so it is null until set, and unboxing it into a
     * double before then throws NullPointerException.
     */
    private Double surgePrice;

    /**
     * cardAvailable defaults to false while cardNumber and cardType stay null until set; nothing
     * ties the flag to the other two.
     */
    private boolean cardAvailable;

    private String cardNumber;

    private String cardType;

    /**
     * Stored on its own; no method here adds tax or relates this amount to the estimate fares.
     */
    private double chargesWithoutTax;

    public double getEstimateFareWithoutDiscount() {
        return estimateFareWithoutDiscount;
    }

    public void setEstimateFareWithoutDiscount(double estimateFareWithoutDiscount) {
        this.estimateFareWithoutDiscount = estimateFareWithoutDiscount;
    }

    public double getEstimateFareWithDiscount() {
        return estimateFareWithDiscount;
    }

    public void setEstimateFareWithDiscount(double estimateFareWithDiscount) {
        this.estimateFareWithDiscount = estimateFareWithDiscount;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isPromoCodeApplied() {
        return isPromoCodeApplied;
    }

    public void setPromoCodeApplied(boolean promoCodeApplied) {
        isPromoCodeApplied = promoCodeApplied;
    }

    public String getPromoCodeId() {
        return promoCodeId;
    }

    public void setPromoCodeId(String promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public PromoCodeModel getPromoCodeModel() {
        return promoCodeModel;
    }

    public void setPromoCodeModel(PromoCodeModel promoCodeModel) {
        this.promoCodeModel = promoCodeModel;
    }

    public FareDetailModel getCarFare() {
        return carFare;
    }

    public void setCarFare(FareDetailModel carFare) {
        this.carFare = carFare;
    }

    public boolean isSurgePriceApplied() {
        return isSurgePriceApplied;
    }

    public void setSurgePriceApplied(boolean surgePriceApplied) {
        isSurgePriceApplied = surgePriceApplied;
    }

    public String getSurgePriceId() {
        return surgePriceId;
    }

    public void setSurgePriceId(String surgePriceId) {
        this.surgePriceId = surgePriceId;
    }

    public FareDetailModel getCarFareDetails() {
        return carFareDetails;
    }

    public void setCarFareDetails(FareDetailModel carFareDetails) {
        this.carFareDetails = carFareDetails;
    }

    public Double getSurgePrice() {
        return surgePrice;
    }

    public void setSurgePrice(Double surgePrice) {
        this.surgePrice = surgePrice;
    }

    public boolean isCardAvailable() {
        return cardAvailable;
    }

    public void setCardAvailable(boolean cardAvailable) {
        this.cardAvailable = cardAvailable;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPkKey() {
        return pkKey;
    }

    public void setPkKey(String pkKey) {
        this.pkKey = pkKey;
    }

    public int getMinBookingTime() {
        return minBookingTime;
    }

    public void setMinBookingTime(int minBookingTime) {
        this.minBookingTime = minBookingTime;
    }

    public int getMaxBookingTime() {
        return maxBookingTime;
    }

    public void setMaxBookingTime(int maxBookingTime) {
        this.maxBookingTime = maxBookingTime;
    }

    public double getChargesWithoutTax() {
        return chargesWithoutTax;
    }

    public void setChargesWithoutTax(double chargesWithoutTax) {
        this.chargesWithoutTax = chargesWithoutTax;
    }
}
