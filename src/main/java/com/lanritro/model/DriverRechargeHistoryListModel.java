/*
 * Groups a per-ride fare with a list of DriverRechargeHistoryModel entries. The getter returns the
 * stored list itself, so changes made through it alter this model, and both fields are null until
 * set.
 */
package com.lanritro.model;

import java.util.ArrayList;

public class DriverRechargeHistoryListModel {

    private Integer perRideFare;
    private ArrayList<DriverRechargeHistoryModel> driverVouchersHistory;

    public Integer getPerRideFare() {
        return perRideFare;
    }

    public void setPerRideFare(Integer perRideFare) {
        this.perRideFare = perRideFare;
    }

    public ArrayList<DriverRechargeHistoryModel> getDriverVouchersHistory() {
        return driverVouchersHistory;
    }

    public void setDriverVouchersHistory(ArrayList<DriverRechargeHistoryModel> driverVouchersHistory) {
        this.driverVouchersHistory = driverVouchersHistory;
    }
}
