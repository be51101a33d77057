/*
 * Shows a static screen using the about-us layout under a fixed "Privacy Policy" header. It also
 * overrides key handling so that a Home key event prints a message and is consumed instead of
 * being passed to the base class.
 */
package com.lanritro;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lanritro.ui.AbstractFragmentActivity;

public class PrivacyPolicyActivity extends AbstractFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText("Privacy Policy");
        setStatusBar();
        setHeaderTypeface();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_HOME returns true after printing to standard output. Every other key goes to
        // super.onKeyDown, and that result is returned.
        boolean eventConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            System.out.println("Home button pressed");
            eventConsumed = true;
        } else {
            eventConsumed = super.onKeyDown(keyCode, event);
        }
        return eventConsumed;
    }
}
