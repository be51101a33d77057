/*
 * Top level of a distance matrix reply: an overall status string plus the rows, each row listing
 * one ElementModel per destination.
 */
package com.lanritro.models;

import java.util.ArrayList;

/**
 * A Google distance matrix reply.
 */
public class DistanceResponseModel {

    private String status;

    private ArrayList<RowsModel> rows;

    public String getStatus() {
        return status;
    }

    public ArrayList<RowsModel> getRows() {
        return rows;
    }
}
