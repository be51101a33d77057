/*
 * Shows car type names in a spinner, using row_car_type for the closed view and the platform
 * spinner row for the open list.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.lanritro.R;

/**
 * Spinner adapter over the car type names; position p stands for car type id p+1.
 */
public class CarTypeAdapter extends ArrayAdapter<String> {

    public CarTypeAdapter(Activity activity, String[] carTypes) {
        super(activity, R.layout.row_car_type, carTypes);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
