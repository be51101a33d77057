/*
 * Shows a list of buses, one row per BusDetailModel, with the operator name, bus type, journey
 * duration and time, charges, and seats left. Rows are recycled through a ViewHolder kept in each
 * row's tag, so view lookups happen only when a row is first inflated.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.BusDetailModel;

import java.util.ArrayList;

/**
 * Keeps the list reference it is given, so getCount and getView reflect whatever that list holds
 * when they are called.
 */
public class BusDetailAdapter extends BaseAdapter {
    private ArrayList<BusDetailModel> busDetailModelArrayList;
    private LayoutInflater mLayoutInflater;
    private Activity activity;

    public BusDetailAdapter(Activity activity, ArrayList<BusDetailModel> data) {
        this.activity = activity;
        // The inflater comes from the activity's system service, so rows are inflated with the
        // activity's theme.
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.busDetailModelArrayList = data;
    }

    /**
     * Inflates a row only when there is none to reuse, then rebinds every shown field from the
     * model at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_select_bus, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTravelsName = (TextView) convertView.findViewById(R.id.tv_travels_name);
            viewHolder.tvBusType = (TextView) convertView.findViewById(R.id.tv_bus_details);
            viewHolder.tvJourneyDuration = (TextView) convertView.findViewById(R.id.tv_bus_estimated_time);
            viewHolder.tvJourneyTime = (TextView) convertView.findViewById(R.id.tv_bus_time);
            viewHolder.tvCharges = (TextView) convertView.findViewById(R.id.tv_charges);
            viewHolder.tvSeats = (TextView) convertView.findViewById(R.id.tv_seats_left);
            viewHolder.tvRatings = (TextView) convertView.findViewById(R.id.tv_ratings);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses the holder stored when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvTravelsName.setText(busDetailModelArrayList.get(position).getTravelsName());
        viewHolder.tvBusType.setText(busDetailModelArrayList.get(position).getBusType());
        viewHolder.tvJourneyDuration.setText(busDetailModelArrayList.get(position).getJourneyDuration());
        viewHolder.tvJourneyTime.setText(busDetailModelArrayList.get(position).getJourneyTime());
        viewHolder.tvCharges.setText(busDetailModelArrayList.get(position).getCharges());
        // The seat count is followed by a space and the localized suffix: with 5 seats and a
        // suffix of "seats left" the row reads "5 seats left".
        viewHolder.tvSeats.setText(String.valueOf(busDetailModelArrayList.get(position).getSeatsLeft()) + " " + activity.getResources().getString(R.string.txt_seats_left));
        return convertView;
    }

    @Override
    public Object getItem(int i) {
        return busDetailModelArrayList.get(i);
    }

    /**
     * The position doubles as the id.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Keeps the default view type, so every row shares one layout and any row can be recycled for
     * any position.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return busDetailModelArrayList.size();
    }

    /**
     * Holds the row's text views once they have been looked up, so rebinding does not search the
     * layout again.
     */
    private class ViewHolder {
        private TextView tvBusType, tvJourneyDuration, tvJourneyTime, tvCharges, tvSeats, tvRatings, tvTravelsName;
    }

}
