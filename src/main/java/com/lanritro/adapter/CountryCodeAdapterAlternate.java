/*
 * Adds nothing to CountryCodeAdapter; it passes the items straight through to it.
 */
package com.lanritro.adapter;

import android.app.Activity;

/**
 * Same spinner adapter, used for the card expiry month and year lists.
 */
public class CountryCodeAdapterAlternate extends CountryCodeAdapter {

    public CountryCodeAdapterAlternate(Activity activity, String[] items) {
        super(activity, items);
    }
}
