/*
 * Carries the figures for a finished trip: distance and duration, fares, discounts and promo
 * amounts, used credits, tax, cash collection, and a payment status with its message. The fields
 * mix primitives, which read 0 or false until set, with boxed Doubles and an Integer, which stay
 * null until set. Apart from getAmountToCollect, every getter returns its field unchanged, and no
 * totals are computed here.
 */
package com.lanritro.model;

public class EndTripModel {
	
	
	private int totalCurrentRideShareTours;
	private String destiAddess = "abc";
	private long waitingTime;
	private double distanceFare;
	private double minimumFare;
	private String charges;
	private double perKmFare;
	/**
	 * Distance is kept as a String, while duration and avgSpeed are doubles, so callers that need
	 * arithmetic on distance must parse it.
	 */
	private String distance;
	private String tourId;
	private double total;
	private double duration;
	private double avgSpeed;
	/**
	 * These boxed amounts, and cashToBeCollected below, are null until set, and unboxing them
	 * without a check throws NullPointerException.
	 */
	private Double promoCodeDiscount;
	private Double invoiceTotal;
	private Double usedCredits;
	private Double remainingPromoDiscount;
	private Double walletNegative;
	/**
	 * cashReceived is a primitive boolean that reads false until set, while cashCollected holds
	 * the amount as a double.
	 */
	private boolean cashReceived;
	private Double amountToCollect;
	private String message;
	private double cashCollected;
    /**
     * Boxed, so unlike the int code in EndTripPaymentModel, this one stays null when no status was
     * set.
     */
    private Integer paymentStatusCode;
    private double totalTaxAmount;
    private Double cashToBeCollected;



	public Double getWalletNegative() {
		return walletNegative;
	}

	public void setWalletNegative(Double walletNegative) {
		this.walletNegative = walletNegative;
	}

	public Double getRemainingPromoDiscount() {
		return remainingPromoDiscount;
	}

	public void setRemainingPromoDiscount(Double remainingPromoDiscount) {
		this.remainingPromoDiscount = remainingPromoDiscount;
	}

	public Double getUsedCredits() {
		return usedCredits;
	}

	public void setUsedCredits(Double usedCredits) {
		this.usedCredits = usedCredits;
	}

	public Double getPromoCodeDiscount() {
		return promoCodeDiscount;
	}

	public void setPromoCodeDiscount(Double promoCodeDiscount) {
		this.promoCodeDiscount = promoCodeDiscount;
	}

	public Double getInvoiceTotal() {
		return invoiceTotal;
	}

	public void setInvoiceTotal(Double invoiceTotal) {
		this.invoiceTotal = invoiceTotal;
	}

	public Double getCashToBeCollected() {
		return cashToBeCollected;
	}

	public void setCashToBeCollected(Double cashToBeCollected) {
		this.cashToBeCollected = cashToBeCollected;
	}



    public Integer getPaymentStatusCode() {
        return paymentStatusCode;
    }

    public void setPaymentStatusCode(Integer paymentStatusCode) {
        this.paymentStatusCode = paymentStatusCode;
    }

	/**
	 * Unboxes amountToCollect, returning 0 while the field is still null.
	 */
	public double getAmountToCollect() {
		return amountToCollect == null ? 0 : amountToCollect;
	}

	/**
	 * Autoboxes the argument, so once this setter runs, the getter's null fallback no longer
	 * applies.
	 */
	public void setAmountToCollect(double amountToCollect) {
		this.amountToCollect = amountToCollect;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public double getCashCollected() {
		return cashCollected;
	}

	public void setCashCollected(double cashCollected) {
		this.cashCollected = cashCollected;
	}

	public boolean isCashReceived() {
		return cashReceived;
	}

	public void setCashReceived(boolean cashReceived) {
		this.cashReceived = cashReceived;
	}


	public long getWaitingTime() {
		return waitingTime;
	}

	public void setWaitingTime(long waitingTime) {
		this.waitingTime = waitingTime;
	}

	public double getDistanceFare() {
		return distanceFare;
	}
	public void setDistanceFare(double farePerKm) {
		this.distanceFare = farePerKm;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCharges() {
		return charges;
	}

	public void setCharges(String charges) {
		this.charges = charges;
	}
	public double getMinimumFare() {
		return minimumFare;
	}

	/**
	 * Takes a Double but stores it in a primitive, so the argument is unboxed; passing null throws
	 * NullPointerException, so callers must supply a value.
	 */
	public void setMinimumFare(Double minimumFare) {
		this.minimumFare = minimumFare;
	}

	public double getPerKmFare() {
		return perKmFare;
	}

	public void setPerKmFare(double perKmFare) {
		this.perKmFare = perKmFare;
	}

	/**
	 * The discount field is declared further down, which Java allows because methods can use a
	 * field declared later in the class.
	 */
	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	/**
	 * Primitive, so the discount reads 0.0 until setDiscount runs.
	 */
	private double discount;


	public String getTourId() {
		return tourId;
	}

	public void setTourId(String tourId) {
		this.tourId = tourId;
	}
	
	/**
	 * total is a primitive and reads 0.0 until set, while invoiceTotal above is boxed and null
	 * until set, so the two differ on a fresh instance.
	 */
	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}


	public double getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public String getDestiAddess() {
		return destiAddess;
	}

	public void setDestiAddess(String destiAddess) {
		this.destiAddess = destiAddess;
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

	public void setTotalCurrentRideShareTours(int getTotalCurrentRideShareTours) {
		this.totalCurrentRideShareTours = getTotalCurrentRideShareTours;
	}
}
