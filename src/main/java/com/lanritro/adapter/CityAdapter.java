/*
 * Puts each city name into a row_city row; that layout's root must be a TextView, because no field
 * id is given.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.lanritro.R;

import java.util.ArrayList;

/**
 * One row per city name on the bus origin/destination city screen.
 */
public class CityAdapter extends ArrayAdapter<String> {

    public CityAdapter(Activity activity, ArrayList<String> cities) {
        super(activity, R.layout.row_city, cities);
    }
}
