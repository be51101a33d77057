/*
 * Feeds a String array to a spinner, using row_country_code for the closed view and the platform
 * dropdown row for the open list.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.lanritro.R;

/**
 * Spinner adapter over plain strings such as phone codes ("+255"); getItem returns the string
 * itself, which callers read back with getSelectedItem().toString().
 */
public class CountryCodeAdapter extends ArrayAdapter<String> {

    public CountryCodeAdapter(Activity activity, String[] items) {
        super(activity, R.layout.row_country_code, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
