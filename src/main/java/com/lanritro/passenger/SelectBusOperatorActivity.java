/*
 * Shows a screen for choosing a bus operator. It reuses the boarding-point layout and replaces the
 * label, search hint and header with bus-operator text. A fixed list of six entries fills both a
 * ListView and the suggestion dropdown of the search field. initUI must run before setListeners,
 * because the Done and Cancel buttons are looked up there.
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

public class SelectBusOperatorActivity extends AbstractFragmentActivity {

    private TextView tvSelectPoint;
    private AutoCompleteTextView autoCompleteTextViewSearch;
    private Button btnCancel, btnDone;
    private boolean isBoarding = true;
    private ListView lvPoints;
    private ArrayList<String> cityList = new ArrayList<>();
    private BoardingPointListAdapter boardingPointListAdapter;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_boarding_point);
        activity = this;
        initUI();
        setListeners();
    }

    @Override
    public void initUI() {
        super.initUI();

        tvSelectPoint = (TextView) findViewById(R.id.tv_select_boarding_point);
        lvPoints = (ListView) findViewById(R.id.lv_select_point);
        autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.et_boarding_point);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        // The layout is shared with boarding-point selection, so its texts are overwritten here
        // after the views are looked up.
        tvSelectPoint.setText(activity.getResources().getString(R.string.txt_select_bus_operators));
        autoCompleteTextViewSearch.setHint(activity.getResources().getString(R.string.hint_enter_bus_operators));
        txtHeader.setText(activity.getResources().getString(R.string.txt_select_bus_operators));
        // Entries are inserted at indexes 0 to 5, so they stay in this order, and the same list
        // backs both adapters.
        cityList.add(0, "Pune");
        cityList.add(1,"Mumbai");
        cityList.add(2,"Banglore");
        cityList.add(3,"Delhi");
        cityList.add(4,"Hyderabad");
        cityList.add(5,"Kolkata");
        setAdapter();
        setSearchAdapter();
    }

    private void setListeners() {
        btnDone.setOnClickListener(new ButtonDoneOnClickListener());
        btnCancel.setOnClickListener(new ButtonCancelOnClickListener());
    }

    private void setAdapter() {
        boardingPointListAdapter = new BoardingPointListAdapter(activity, cityList);
        // With the fixed six entries filled just before this call, the size check always passes
        // and the adapter is attached.
        if (cityList != null && cityList.size() > 0) {
            lvPoints.setAdapter(boardingPointListAdapter);
        }
    }

    private void setSearchAdapter() {
        ArrayAdapter<String> citySearchAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, cityList);
        // A threshold of 1 opens suggestions after the first typed character, so typing "D"
        // already offers "Delhi".
        autoCompleteTextViewSearch.setThreshold(1);
        autoCompleteTextViewSearch.setAdapter(citySearchAdapter);
    }

    private class ButtonCancelOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v){

        }
    }

    private class ButtonDoneOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v){

        }
    }
}
