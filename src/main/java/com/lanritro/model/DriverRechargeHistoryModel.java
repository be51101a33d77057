/*
 * Describes one voucher redemption: the voucher code, number of rides, redeem status, redeemed
 * date and a log id. All fields are objects, so each is null until set, and redeemedDate and
 * noOfRides need a null check before unboxing.
 */
package com.lanritro.model;

public class DriverRechargeHistoryModel {

    private String voucherCode;
    private Integer noOfRides;
    private String redeemStatus;
    /**
     * Stored as a Long rather than a formatted string, so turning it into a display date is left
     * to the caller.
     */
    private Long redeemedDate;
    private String voucherRedeemedLogId;

    public String getVoucherRedeemedLogId() {
        return voucherRedeemedLogId;
    }

    public void setVoucherRedeemedLogId(String voucherRedeemedLogId) {
        this.voucherRedeemedLogId = voucherRedeemedLogId;
    }

    public Long getRedeemedDate() {
        return redeemedDate;
    }

    public void setRedeemedDate(Long redeemedDate) {
        this.redeemedDate = redeemedDate;
    }

    public String getRedeemStatus() {
        return redeemStatus;
    }

    public void setRedeemStatus(String redeemStatus) {
        this.redeemStatus = redeemStatus;
    }

    public Integer getNoOfRides() {
        return noOfRides;
    }

    public void setNoOfRides(Integer noOfRides) {
        this.noOfRides = noOfRides;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }
}
