/*
 * Shows the buses between a source and a destination city with the travel date, plus sort headers
 * for time, price and duration. initUI fills the base activity's header views and loads two fixed
 * BusDetailModel entries into the list. setListeners then wires the three headers and the filter
 * button, which opens BusFilterDataActivity. Each header keeps its own up-or-down flag, but every
 * tap hides the other two arrows, so only the tapped header's arrow is visible.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.adapter.BusDetailAdapter;
import com.lanritro.model.BusDetailModel;
import com.lanritro.ui.AbstractFragmentActivity;

import java.util.ArrayList;

public class SelectBusActivity extends AbstractFragmentActivity {

	// UI
	private TextView tvDateTime;
	private ListView lvBusDetails;
	private RelativeLayout rlTimeFilter;
	private RelativeLayout rlPriceFilter;
	private RelativeLayout rlDurationFilter;
	private ImageView ivTime;
	private ImageView ivDuration;
	private ImageView ivPrice;
	

	// Obj and Vars
	private BusDetailAdapter busDetailAdapter;
	private Activity activity;
	/**
	 * Fixed route names that setDataToFields writes into the header.
	 */
	private String sourceCity ="Pune";
	private String destinationCity ="Banglore";
	/**
	 * One flag per sort header: true means the next tap shows that header's up arrow, false the
	 * down arrow. A tap flips only its own flag.
	 */
	boolean isUpArrowDuration=true;
	boolean isUpArrowTime=true;
	boolean isUpArrowPrice=true;
	private ArrayList<BusDetailModel> busDetailModelArrayList;

	
	// life cycle Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bus);
		activity = this;
		// initUI must run before setListeners, because the listeners are attached to the views it
		// looks up.
		initUI();
		getIntentData();
		setListeners();
	}

	@Override
	public void initUI() {
		super.initUI();
		tvDateTime =(TextView)findViewById(R.id.tv_date);
		
		// setting header UI
		tvSourceCty.setVisibility(View.VISIBLE);
		// Together with the source label just above, this label and ibFilter are base-header views
		// made visible for this screen.
		tvDestinationCity.setVisibility(View.VISIBLE);
		ibFilter.setVisibility(View.VISIBLE);
		lvBusDetails =(ListView)findViewById(R.id.lv_bus_details);
		rlTimeFilter=(RelativeLayout) findViewById(R.id.rl_time);
		rlPriceFilter=(RelativeLayout) findViewById(R.id.rl_price);
		rlDurationFilter=(RelativeLayout) findViewById(R.id.rl_duration);
		ivTime =(ImageView)findViewById(R.id.iv_time_arrow);
		ivDuration=(ImageView)findViewById(R.id.iv_duration);
		ivPrice=(ImageView)findViewById(R.id.iv_price);
		
		// ---------
		setDataToFields();
		setAdapter();
	}
	
	// Listener
	
	private void setListeners(){
		ibFilter.setOnClickListener(new ImageButtonFilterOnClickListener());
		rlDurationFilter.setOnClickListener(new RelativeLayoutDurationOnClickListener());
		rlPriceFilter.setOnClickListener(new RelativeLayoutPriceOnClickListener());
		rlTimeFilter.setOnClickListener(new RelativeLayoutTimeOnClickListener());
	}
	
	private class ImageButtonFilterOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Opens the filter screen with no extras and expects no result.
			Intent i= new Intent(activity,BusFilterDataActivity.class);
			startActivity(i);
		}	
	}
	
	private class RelativeLayoutDurationOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The first tap shows the up arrow and sets the flag to false, and the next tap shows
			// the down arrow and sets it back. Tapping price in between hides this arrow but
			// leaves isUpArrowDuration false, so returning to duration shows the down arrow.
			if (isUpArrowDuration) {
				ivDuration.setVisibility(View.VISIBLE);
				ivDuration.setImageResource(R.drawable.img_filter_up_arrow);
				ivPrice.setVisibility(View.GONE);
				ivTime.setVisibility(View.GONE);
				isUpArrowDuration = false;

			} else {
				ivDuration.setVisibility(View.VISIBLE);
				ivDuration.setImageResource(R.drawable.img_filter_arrow_down);
				ivPrice.setVisibility(View.GONE);
				ivTime.setVisibility(View.GONE);
				isUpArrowDuration = true;
			}
		}
	}
	
	private class RelativeLayoutPriceOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The same toggle as for duration, applied to price; the other two arrows are hidden
			// on every tap.
			if (isUpArrowPrice) {
				ivPrice.setVisibility(View.VISIBLE);
				ivPrice.setImageResource(R.drawable.img_filter_up_arrow);
				ivDuration.setVisibility(View.GONE);
				ivTime.setVisibility(View.GONE);
				isUpArrowPrice = false;

			} else {
				ivPrice.setVisibility(View.VISIBLE);
				ivPrice.setImageResource(R.drawable.img_filter_arrow_down);
				ivDuration.setVisibility(View.GONE);
				ivTime.setVisibility(View.GONE);
				isUpArrowPrice = true;
			}
		}
	}
	
	private class RelativeLayoutTimeOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The same toggle for time; afterwards only ivTime is visible.
			if (isUpArrowTime) {
				ivTime.setVisibility(View.VISIBLE);
				ivTime.setImageResource(R.drawable.img_filter_up_arrow);
				ivDuration.setVisibility(View.GONE);
				ivPrice.setVisibility(View.GONE);
				isUpArrowTime = false;

			} else {
				ivTime.setVisibility(View.VISIBLE);
				ivTime.setImageResource(R.drawable.img_filter_arrow_down);
				ivDuration.setVisibility(View.GONE);
				ivPrice.setVisibility(View.GONE);
				isUpArrowTime = true;
			}
		}	
	}

	private void setDataToFields() {
		tvSourceCty.setText(sourceCity);
		tvDestinationCity.setText(destinationCity);
		// The date label is a fixed string that does not come from the intent.
		tvDateTime.setText("14 June,Wed");
		
	}

	private void getIntentData() {
		
	}
	
	private void setAdapter(){
	   // Each run of setAdapter builds a new list from the two fixed entries.
	   busDetailModelArrayList = new ArrayList<BusDetailModel>();
	   BusDetailModel busDetailModel= new BusDetailModel();
	   busDetailModel.setTravelsName("vrl travels");
	   busDetailModel.setBusType("A/C Semi Sleeper(2+1)");
	   busDetailModel.setBusType("Ac 2X2");
	   busDetailModel.setCharges("TZS 250");
	   busDetailModel.setJourneyDuration("14h:00m");
	   busDetailModel.setSeatsLeft(12);
	   busDetailModel.setJourneyTime("17:00-7:30");
	   
	   BusDetailModel busDetailModel1= new BusDetailModel();
	   busDetailModel1.setTravelsName("vrl travels");
	   busDetailModel1.setBusType("A/C Sleeper(2+1)");
	   busDetailModel1.setCharges("TZS 330");
	   busDetailModel1.setJourneyDuration("14h:00m");
	   busDetailModel1.setSeatsLeft(12);
	   busDetailModel1.setJourneyTime("17:00-7:30");
	   
		// Indexed adds on the new empty list simply append, so the first model is shown at the
		// top.
		busDetailModelArrayList.add(0,busDetailModel);
		busDetailModelArrayList.add(1,busDetailModel1);
		
		busDetailAdapter = new BusDetailAdapter(activity, busDetailModelArrayList);
		lvBusDetails.setAdapter(busDetailAdapter);
		
	}

}
