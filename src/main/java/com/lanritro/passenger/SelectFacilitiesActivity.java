/*
 * Shows a fixed list of city names under a facilities heading, reusing the boarding-point layout.
 * initUI fills cityList with six names, hides the search field and its underline, and binds the
 * same list to the list view through BoardingPointListAdapter and to the hidden search field
 * through an ArrayAdapter. setListeners then wires the Done and Cancel buttons, so onCreate must
 * call it after initUI has looked those buttons up.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.adapter.BoardingPointListAdapter;
import com.lanritro.ui.AbstractFragmentActivity;

import java.util.ArrayList;

public class SelectFacilitiesActivity extends AbstractFragmentActivity
{
    private Activity activity;
    private TextView tvSelectPoint;
    private AutoCompleteTextView autoCompleteTextViewSearch;
    private ImageView ivLine;
    private ListView lvPoints;
    private BoardingPointListAdapter boardingPointListAdapter;
    private Button btnDone, btnCancel;
    private boolean isBoarding = true;
    /**
     * Filled in initUI, with indexes 0 to 5 added in order, so the list reads Pune, Mumbai,
     * Banglore, Delhi, Hyderabad, Kolkata.
     */
    private ArrayList<String> cityList = new ArrayList<String>();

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
        // super.initUI sets up the shared header, including txtHeader, which this method then
        // retitles.
        super.initUI();
        tvSelectPoint = (TextView) findViewById(R.id.tv_select_boarding_point);
        lvPoints = (ListView) findViewById(R.id.lv_select_point);
        autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.et_boarding_point);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        autoCompleteTextViewSearch.setVisibility(View.GONE);
        tvSelectPoint.setText(activity.getResources().getString(R.string.txt_select_facilities));
        txtHeader.setText( activity.getResources().getString(R.string.txt_select_facilities));
        ivLine = (ImageView) findViewById(R.id.img_underline1);
        ivLine.setVisibility(View.GONE);
        cityList.add(0, "Pune");
        cityList.add(1, "Mumbai");
        cityList.add(2, "Banglore");
        cityList.add(3, "Delhi");
        cityList.add(4, "Hyderabad");
        cityList.add(5, "Kolkata");
        setAdapter();
        setSearchAdapter();
    }

    private void setListeners() {
        btnDone.setOnClickListener(new ButtonDoneOnClickListener());
        btnCancel.setOnClickListener(new ButtonCancelOnClickListener());
    }

    private class ButtonDoneOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

        }
    }

    private class ButtonCancelOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

        }
    }

    private void setAdapter() {
        boardingPointListAdapter = new BoardingPointListAdapter(activity, cityList);
        // The adapter is attached only when the list has entries; with an empty list the list view
        // keeps no adapter.
        if(cityList != null && cityList.size() > 0) {
            lvPoints.setAdapter(boardingPointListAdapter);
        }
    }

    private void setSearchAdapter() {
        ArrayAdapter<String> citySearchAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, cityList);
        // A threshold of 1 shows suggestions after the first typed character, though the field is
        // hidden on this screen.
        autoCompleteTextViewSearch.setThreshold(1);
        autoCompleteTextViewSearch.setAdapter(citySearchAdapter);
    }
}
