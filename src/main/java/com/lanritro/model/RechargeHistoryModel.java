/*
 * Holds one recharge history entry as five strings: a log id, amount, recharge mode, order status
 * and date, each with a plain getter and setter.
 */
package com.lanritro.model;

public class RechargeHistoryModel {

    private String rechargeCcavenueResponseLogId;

    /**
     * The amount is a String, not a number, so callers must parse it before doing arithmetic;
     * nothing here checks its format.
     */
    private String amount;

    private String rechargeMode;

    private String orderStatus;

    /**
     * Kept as raw text with no date parsing.
     */
    private String date;

    public String getRechargeCcavenueResponseLogId() {
        return rechargeCcavenueResponseLogId;
    }

    public void setRechargeCcavenueResponseLogId(String rechargeCcavenueResponseLogId) {
        this.rechargeCcavenueResponseLogId = rechargeCcavenueResponseLogId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRechargeMode() {
        return rechargeMode;
    }

    public void setRechargeMode(String rechargeMode) {
        this.rechargeMode = rechargeMode;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
