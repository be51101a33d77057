/*
 * Shows the seat selection screen by inflating its layout, letting the shared base setup run, then
 * setting the header title.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;

import com.lanritro.R;
import com.lanritro.ui.AbstractFragmentActivity;

public class SelectSeatsActivity extends AbstractFragmentActivity {
	private Activity activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_seats);
		// Must be set before initUI, which reads resources through it.
		activity=SelectSeatsActivity.this;
		initUI();
	}
	
	@Override
	public void initUI() {
		super.initUI();
		txtHeader.setText(activity.getResources().getString(R.string.txt_select_seats));

	}
	

}
