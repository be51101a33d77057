/*
 * Shows the booking confirmation screen with a proceed-to-pay button and a cancellation policy
 * link. onCreate inflates the layout, and initUI binds both views after the parent's initUI has
 * run. setListeners then attaches one listener to each view, and the policy link opens its own
 * screen on top of this one.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.ui.AbstractFragmentActivity;

public class BusConfirmBookingDetailsActivity extends AbstractFragmentActivity {

    private Activity activity;

    private Button btnProceed;

    private TextView tvCancellationPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout comes first, since initUI looks up both views in it. initUI runs before
        // setListeners so neither view is null when its listener is set.
        setContentView(R.layout.activity_confirm_bus_booking_details);
        activity = this;

        initUI();
        setListeners();
    }

    @Override
    public void initUI() {
        super.initUI();

        btnProceed = (Button) findViewById(R.id.btn_proceed_pay);
        tvCancellationPolicy = (TextView) findViewById(R.id.tv_cancelation_policy);
    }

    private void setListeners() {
        btnProceed
                .setOnClickListener(new ButtonProccedToPayOnClickListener());
        tvCancellationPolicy
                .setOnClickListener(new TextViewCancelationPolicyOnClickListener());
    }

    private class ButtonProccedToPayOnClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Opens CancelationPolicyActivity without extras. This screen stays beneath it, so going back
     * returns here.
     */
    private class TextViewCancelationPolicyOnClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(activity,
                    CancelationPolicyActivity.class);
            startActivity(intent);

        }
    }

}
