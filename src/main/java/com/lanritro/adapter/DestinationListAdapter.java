/*
 * Each row inflates row_destination_list once and shows one address from the
 * PreviousDestinationList at that position. Which field it shows depends on isDestination, read
 * once from the host activity's intent.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.PreviousDestinationList;

import java.util.ArrayList;

/**
 * Earlier trips offered on SelectDestinationActivity. Each row shows the address that a tap
 * returns: the destination, or the pickup when the screen was opened with IS_DESTINATION false.
 */
public class DestinationListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<PreviousDestinationList> destinationList;
    private boolean isDestination;

    public DestinationListAdapter(Activity activity, ArrayList<PreviousDestinationList> destinationList) {
        inflater = LayoutInflater.from(activity);
        this.destinationList = destinationList;
        // When the extra is missing it defaults to true, so destination addresses are shown.
        isDestination = activity.getIntent().getBooleanExtra("IS_DESTINATION", true);
    }

    @Override
    public int getCount() {
        return destinationList.size();
    }

    @Override
    public Object getItem(int position) {
        return destinationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no ViewHolder here, so txt_address is looked up again on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_destination_list, parent, false);
        }
        PreviousDestinationList destination = destinationList.get(position);
        ((TextView) convertView.findViewById(R.id.txt_address)).setText(
                isDestination ? destination.getDestinationAddress() : destination.getSourceAddress());
        return convertView;
    }
}
