/*
 * Holds the activity it was created for and nothing else.
 */
package com.lanritro.ui;

import android.app.Activity;

/**
 * Swipe detector for the rows of LocationListActivity's list. The activity only creates it and
 * attaches it to no view, so it holds nothing more than the activity.
 */
public class SwipeDetector {

    private final Activity activity;

    public SwipeDetector(Activity activity) {
        this.activity = activity;
    }
}
