/*
 * Shows the static cancellation-policy text and sets the header title, with the back button from
 * the base class.
 */
package com.lanritro.passenger;

import android.os.Bundle;

import com.lanritro.R;
import com.lanritro.ui.AbstractFragmentActivity;

/**
 * The bus booking's cancellation policy (static text), opened from BusConfirmBookingDetailsActivity.
 */
public class CancelationPolicyActivity extends AbstractFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelation_policy);
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.scr_cancellation_policy));
    }
}
