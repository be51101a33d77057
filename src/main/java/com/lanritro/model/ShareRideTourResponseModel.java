/*
 * A getter-only envelope with its own type and message, separate from MessageModel. currentTours
 * is returned directly and may be null or empty.
 */
package com.lanritro.model;

import java.util.ArrayList;

/**
 * The driver's current ride-share tours.
 */
public class ShareRideTourResponseModel {

    private String type;

    private String message;

    private ArrayList<ShareRideTourModel> currentTours;

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ShareRideTourModel> getCurrentTours() {
        return currentTours;
    }
}
