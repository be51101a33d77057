/*
 * Lets the user choose an origin or destination city and returns it to the caller. getIntentData
 * runs before initUI because the IS_SOURCE flag picks the header text. initUI then fills a city
 * list that is shown both in a list view and as suggestions for the search field. Pressing the
 * header's back button returns whatever is typed in the search field as LOCATION, with IS_SOURCE
 * echoed back, under RESULT_OK.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.lanritro.R;
import com.lanritro.adapter.CityAdapter;
import com.lanritro.ui.AbstractFragmentActivity;

import java.util.ArrayList;

public class SelectLocationActivity extends AbstractFragmentActivity {
    private Activity activity;
    private ListView lvCities;
    private CityAdapter cityAdapter;
    private AutoCompleteTextView autoCompleteTextViewCity;
    private ArrayList<String> cityList = new ArrayList<String>();
    private boolean isSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        activity = this;
        getIntentData();
        initUI();
        setListeners();
    }

    @Override
    public void initUI() {
        super.initUI();
        if (isSource)
            txtHeader.setText(activity.getResources().getString(R.string.txt_select_origin_city));
        else
            txtHeader.setText(activity.getResources().getString(R.string.txt_select_destination_city));
        autoCompleteTextViewCity = (AutoCompleteTextView) findViewById(R.id.et_city);
        lvCities = (ListView) findViewById(R.id.lv_select_city);
        cityList.add(0, "Pune");
        cityList.add(1, "Paris");
        // Inserting at index 1 shifts "Paris" right, and each later insert keeps pushing it along,
        // so the final order is Pune, Mumbai, Banglore, Delhi, Hyderabad, Kolkata, Paris.
        cityList.add(1, "Mumbai");
        cityList.add(2, "Banglore");
        cityList.add(3, "Delhi");
        cityList.add(4, "Hyderabad");
        cityList.add(5, "Kolkata");
        setAdapter();
        setSearchAdapter();
    }

    private void setAdapter() {
        cityAdapter = new CityAdapter(activity, cityList);
        if (cityList != null && cityList.size() > 0) {
            lvCities.setAdapter(cityAdapter);
        }
    }

    private void setSearchAdapter() {
        ArrayAdapter<String> citySearchAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, cityList);
        // Suggestions appear after one typed character.
        autoCompleteTextViewCity.setThreshold(1);
        autoCompleteTextViewCity.setAdapter(citySearchAdapter);
    }

    private void setListeners() {
        ibtnLeft.setOnClickListener(new BackClickListener());
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setData();
        }
    }

    private void getIntentData() {
        // A missing extra means the destination city is being chosen.
        isSource = getIntent().getBooleanExtra("IS_SOURCE", false);
    }

    private void setData() {
        // The typed text is returned as it stands, even when it is empty or not one of the listed
        // cities.
        String location = autoCompleteTextViewCity.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("LOCATION", location);
        intent.putExtra("IS_SOURCE", isSource);
        setResult(Activity.RESULT_OK, intent);
        // The result is set before onBackPressed closes the screen, so the caller receives
        // RESULT_OK rather than a cancel.
        onBackPressed();
    }
}
