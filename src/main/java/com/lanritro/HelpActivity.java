/*
 * Shows the help topic list, choosing the rider or driver set of entries from the is_driver intent
 * extra, and opens the paged help screen for a tapped entry. onCreate inflates the layout, then
 * initUI looks up the views, reads the flag, hides the unused set in setUI and attaches a click
 * listener to each entry. A click stores the entry's tag as the HELP_TYPE int in the shared bundle
 * and passes it to goToActivity with HelpScreensActivity, which reads HELP_TYPE to choose its
 * pages.
 */
package com.lanritro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;

public class HelpActivity extends AbstractFragmentActivity implements
		AppConstants {

	private Activity activity;

	/**
	 * Reused for every click; each tap overwrites HELP_TYPE, so the bundle holds only the latest
	 * topic.
	 */
	private Bundle bundle = new Bundle();
	private TextView txtGettingStarted;
	private TextView txtCurrentBooking;
	private TextView txtHistoyInvoice;
	private TextView txtCancellation;
	private TextView txtNotificationSetting;
	private TextView txtDriverGettingStarted;
	private TextView txtDriverCurrentBooking;
	private TextView txtDriverHistoyInvoice;
	private TextView txtDriverNotificationSetting;
	private TextView txtFareCalculation;

	/**
	 * True selects the driver entries; it stays false when the extra is absent.
	 */
	private boolean isDriver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initUI, whose findViewById lookups need this layout in place.
		setContentView(R.layout.activity_help_list);
		initUI();
		setStatusBar();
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
	public void initUI() {
		super.initUI();

		activity = this;

		ibtnRight.setVisibility(View.INVISIBLE);

		setHeaderTypeface();

		txtHeader.setText("Help");

		// Read before setUI, which uses it to decide which set of entries to hide.
		isDriver = getIntent().getBooleanExtra("is_driver", false);

		txtCancellation = (TextView) findViewById(R.id.txt_help_cancellation);
		txtGettingStarted = (TextView) findViewById(R.id.txt_help_getting_started);
		txtFareCalculation = (TextView) findViewById(R.id.txt_help_fare_calculation);
		txtCurrentBooking = (TextView) findViewById(R.id.txt_help_current_booking);
		txtHistoyInvoice = (TextView) findViewById(R.id.txt_help_history_invoice);
		txtNotificationSetting = (TextView) findViewById(R.id.txt_help_notification_settings);

		txtDriverGettingStarted = (TextView) findViewById(R.id.txt_help_driver_getting_started);
		txtDriverCurrentBooking = (TextView) findViewById(R.id.txt_help_driver_current_booking);
		txtDriverHistoyInvoice = (TextView) findViewById(R.id.txt_help_driver_history_invoice);
		txtDriverNotificationSetting = (TextView) findViewById(R.id.txt_help_driver_notification_settings);

		setUI();

		setListeners();
	}

	/**
	 * For drivers the six rider entries are hidden, otherwise the four driver entries; GONE also
	 * removes them from the layout space.
	 */
	private void setUI() {
		if (isDriver) {
			txtCancellation.setVisibility(View.GONE);
			txtGettingStarted.setVisibility(View.GONE);
			txtFareCalculation.setVisibility(View.GONE);
			txtCurrentBooking.setVisibility(View.GONE);
			txtHistoyInvoice.setVisibility(View.GONE);
			txtNotificationSetting.setVisibility(View.GONE);
		} else {
			txtDriverGettingStarted.setVisibility(View.GONE);
			txtDriverCurrentBooking.setVisibility(View.GONE);
			txtDriverHistoyInvoice.setVisibility(View.GONE);
			txtDriverNotificationSetting.setVisibility(View.GONE);
		}
	}

	/**
	 * Listeners go on all ten entries, hidden ones included; a GONE view cannot be tapped, so only
	 * the visible set can fire.
	 */
	private void setListeners() {
		txtGettingStarted.setOnClickListener(new GettingStatedOnClickListener());
		txtFareCalculation.setOnClickListener(new GettingStatedOnClickListener());
		txtCurrentBooking.setOnClickListener(new GettingStatedOnClickListener());
		txtHistoyInvoice.setOnClickListener(new GettingStatedOnClickListener());
		txtCancellation.setOnClickListener(new GettingStatedOnClickListener());
		txtNotificationSetting.setOnClickListener(new GettingStatedOnClickListener());

		txtDriverGettingStarted.setOnClickListener(new GettingStatedOnClickListener());
		txtDriverCurrentBooking.setOnClickListener(new GettingStatedOnClickListener());
		txtDriverHistoyInvoice.setOnClickListener(new GettingStatedOnClickListener());
		txtDriverNotificationSetting.setOnClickListener(new GettingStatedOnClickListener());
	}

	/**
	 * One class serves every entry, and each entry needs a String tag holding an integer: a
	 * missing or non-numeric tag makes Integer.valueOf throw, and a non-String tag fails the cast.
	 */
	private class GettingStatedOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The view's tag holds the help topic number
			bundle.putInt("HELP_TYPE", Integer.valueOf((String) v.getTag()));
			
			// The bundle carries only HELP_TYPE; a tag of "3", for example, makes the next screen
			// show its Current Booking pages.
			goToActivity(activity, HelpScreensActivity.class, bundle);
		}

	}

}
