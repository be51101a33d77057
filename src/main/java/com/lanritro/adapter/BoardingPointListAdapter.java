/*
 * Shows each string as row text in row_boarding_point_list; that layout's root has to be a
 * TextView, because no field id is given.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.lanritro.R;

import java.util.ArrayList;

/**
 * One row per name in the bus filter lists (boarding points, operators, facilities).
 */
public class BoardingPointListAdapter extends ArrayAdapter<String> {

    public BoardingPointListAdapter(Activity activity, ArrayList<String> points) {
        super(activity, R.layout.row_boarding_point_list, points);
    }
}
