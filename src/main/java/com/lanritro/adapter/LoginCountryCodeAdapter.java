/*
 * Adds nothing to CountryCodeAdapter; the activity and item strings pass straight to its
 * constructor.
 */
package com.lanritro.adapter;

import android.app.Activity;

/**
 * Same spinner adapter, for the phone code on the login screen.
 */
public class LoginCountryCodeAdapter extends CountryCodeAdapter {

    public LoginCountryCodeAdapter(Activity activity, String[] items) {
        super(activity, items);
    }
}
