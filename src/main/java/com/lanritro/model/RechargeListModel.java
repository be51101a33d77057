/*
 * The getter returns the list itself, not a copy, and it may be null.
 */
package com.lanritro.model;

import java.util.ArrayList;

/**
 * The passenger's wallet recharge history.
 */
public class RechargeListModel {

    private ArrayList<RechargeHistoryModel> rechargeLogsList;

    public ArrayList<RechargeHistoryModel> getRechargeLogsList() {
        return rechargeLogsList;
    }
}
