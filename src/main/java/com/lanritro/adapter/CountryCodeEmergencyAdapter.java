/*
 * Adds nothing to CountryCodeAdapter; it passes the items straight through to it.
 */
package com.lanritro.adapter;

import android.app.Activity;

/**
 * Same spinner adapter, for the phone code of an emergency contact.
 */
public class CountryCodeEmergencyAdapter extends CountryCodeAdapter {

    public CountryCodeEmergencyAdapter(Activity activity, String[] items) {
        super(activity, items);
    }
}
