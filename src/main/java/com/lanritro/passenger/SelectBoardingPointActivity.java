/*
 * Lets the passenger pick a boarding or dropping point from a fixed list of six cities, shown both
 * as a list and as search suggestions. The IS_BOARDING extra, read in onCreate before initUI,
 * chooses the prompt, hint and header texts. Both adapters are built over the same cityList after
 * it has been filled.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.adapter.BoardingPointListAdapter;
import com.lanritro.ui.AbstractFragmentActivity;

import java.util.ArrayList;

public class SelectBoardingPointActivity extends AbstractFragmentActivity {
	
	
	// UI
	private TextView tvSelectPoint;
	private ListView lvPoints;
	private Button btnDone;
	private Button btnCancel;
	private AutoCompleteTextView autoCompleteTextViewSearch;
	
	// Obj and vars
	private BoardingPointListAdapter boardingPointListAdapter;
	private Activity activity;
	/**
	 * Read from the IS_BOARDING extra, true when it is missing. It must be set before initUI to
	 * get the dropping texts.
	 */
	private boolean isBoarding=true;
	/**
	 * Backing list shared by the list adapter and the search adapter, so both offer the same
	 * cities.
	 */
	private ArrayList<String> cityList = new ArrayList<String>();
	
	//Life cycle Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_boarding_point);
		activity = this;
		isBoarding = getIntent().getBooleanExtra("IS_BOARDING", true);
		initUI();
		setListeners();
	}

	@Override
	public void initUI() {
		super.initUI();
		tvSelectPoint=(TextView) findViewById(R.id.tv_select_boarding_point);
		lvPoints=(ListView) findViewById(R.id.lv_select_point);
		autoCompleteTextViewSearch=(AutoCompleteTextView) findViewById(R.id.et_boarding_point);
		btnDone=(Button) findViewById(R.id.btn_done);
		btnCancel=(Button) findViewById(R.id.btn_cancel);
		// Dummy Data 
		if(isBoarding){
			tvSelectPoint.setText(activity.getResources().getString(R.string.txt_select_boarding_point));
			autoCompleteTextViewSearch.setHint(activity.getResources().getString(R.string.txt_enter_boarding_point));
			txtHeader.setText(activity.getResources().getString(R.string.txt_select_boarding_point_header));
		}else{
			tvSelectPoint.setText(activity.getResources().getString(R.string.txt_select_dropping_point));
			autoCompleteTextViewSearch.setHint(activity.getResources().getString(R.string.hint_enter_dropping_point));
			txtHeader.setText(activity.getResources().getString(R.string.txt_select_dropping_point_header));
		}
		// Indexed adds on an empty list simply append in order, so Pune comes first and Kolkata
		// last.
		cityList.add(0, "Pune");
		cityList.add(1, "Mumbai");
		cityList.add(2, "Banglore");
		cityList.add(3, "Delhi");
		cityList.add(4, "Hyderabad");
		cityList.add(5, "Kolkata");
		// --------------
		setAdapter();
		// The search adapter is built after the cities are added, like the list adapter before it.
		setSearchAdapter();
	}
	
	 // Listener
	
	private void setListeners(){
		btnDone.setOnClickListener(new ButtonDoneOnClickListener());
		btnCancel.setOnClickListener(new ButtonCancelOnClickListener());
	}
	
	private class ButtonCancelOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
		}
	}
	
	
	private class ButtonDoneOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
		}
	}
	

	private void setAdapter(){
		boardingPointListAdapter= new BoardingPointListAdapter(activity, cityList);
		// The list view gets its adapter only when there is at least one city; the six fixed
		// entries always meet this.
		if(cityList!=null && cityList.size()>0){
			lvPoints.setAdapter(boardingPointListAdapter);
		}
	}
	
	private void setSearchAdapter(){
		ArrayAdapter<String> citySearchAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1,cityList);
		// Suggestions appear from the first typed character; ArrayAdapter filtering matches the
		// start of a word regardless of case, so typing "m" offers Mumbai.
		autoCompleteTextViewSearch.setThreshold(1);
		autoCompleteTextViewSearch.setAdapter(citySearchAdapter);
	}

}
