/*
 * Lists place predictions, one per row, each showing only its description; the owner handles taps
 * and can reach the model through getItem. Rows are reused without a holder, so the text view is
 * looked up on every bind.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.GooglePlaceModel;

import java.util.ArrayList;

/**
 * Place autocomplete predictions on SelectDestinationActivity, one description per row.
 */
public class GooglePlaceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    private ArrayList<GooglePlaceModel> placeList;

    public GooglePlaceListAdapter(Activity activity, ArrayList<GooglePlaceModel> placeList) {
        inflater = LayoutInflater.from(activity);
        this.placeList = placeList;
    }

    @Override
    public int getCount() {
        return placeList.size();
    }

    @Override
    public Object getItem(int position) {
        return placeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row holds nothing but the text, so overwriting it is enough.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_google_place_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_place)).setText(placeList.get(position).getDescription());
        return convertView;
    }
}
