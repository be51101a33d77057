/*
 * Shows the booking details screen and moves on to the confirmation screen when the confirm button
 * is tapped. onCreate inflates the layout before initUI binds the button and sets the header text
 * on the view inherited from the parent. setListeners runs last, so it attaches to a button that
 * is already bound.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanritro.R;
import com.lanritro.ui.AbstractFragmentActivity;

public class BusBookingDetailsActivity extends AbstractFragmentActivity {

    private Activity activity;

    private Button btnConfirmBooking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bus_booking_details);
        activity = this;

        initUI();
        setListeners();
    }

    @Override
    public void initUI() {
        super.initUI();

        txtHeader.setText(activity.getResources().getString(
                R.string.txt_details_header));
        btnConfirmBooking = (Button) findViewById(R.id.btn_confirm_booking);
    }

    private void setListeners() {
        btnConfirmBooking.setOnClickListener(new ButtonConfirmBookingOnClickListener());
    }

    /**
     * Starts the confirmation screen with no extras, leaving this screen beneath it on the back
     * stack.
     */
    private class ButtonConfirmBookingOnClickListener implements
            View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(activity,
                    BusConfirmBookingDetailsActivity.class);
            startActivity(intent);

        }
    }

}
