/*
 * Wraps the summary list. getDashboardSummary returns the list itself, so changes made through it
 * change this model.
 */
package com.lanritro.model;

import java.util.ArrayList;

/**
 * The driver's dashboard summary rows.
 */
public class DashboardModel {

    private ArrayList<DashboardSummaryModel> dashboardSummary;

    public ArrayList<DashboardSummaryModel> getDashboardSummary() {
        return dashboardSummary;
    }
}
