/*
 * Shows each saved favourite location as a row, reusing row views through a holder kept in the
 * view's tag. The edit button in every row is left to bindEditButton, which this class always
 * hides; a subclass overrides it to show and wire the button. The list is held by reference, so
 * the owner must call notifyDataSetChanged after changing it.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.FavouriteLocationModel;

import java.util.ArrayList;

/**
 * Saved favourite locations, nickname over address. Taps are handled by the list's owner.
 */
public class FavouriteLocationListAdapter extends BaseAdapter {

    /**
     * Protected so a subclass can open dialogs on this activity and read rows by position.
     */
    protected Activity activity;
    protected ArrayList<FavouriteLocationModel> locationList;
    private LayoutInflater inflater;

    public FavouriteLocationListAdapter(Activity activity, ArrayList<FavouriteLocationModel> locationList) {
        this.activity = activity;
        this.locationList = locationList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return locationList.size();
    }

    @Override
    public Object getItem(int position) {
        return locationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id moves to another location when rows are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_favourite_location, parent, false);
            holder = new ViewHolder();
            holder.txtNickname = (TextView) convertView.findViewById(R.id.txt_nickname);
            holder.txtAddress = (TextView) convertView.findViewById(R.id.txt_address);
            holder.btnEdit = convertView.findViewById(R.id.btn_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavouriteLocationModel location = locationList.get(position);
        holder.txtNickname.setText(location.getFavouriteNickname());
        holder.txtAddress.setText(location.getFavouriteAddress());
        // Called on every bind, new or recycled, so a reused row never keeps the button state or
        // listener of the row it last showed.
        bindEditButton(holder.btnEdit, position);
        return convertView;
    }

    protected void bindEditButton(View btnEdit, int position) {
        btnEdit.setVisibility(View.GONE);
    }

    private class ViewHolder {
        TextView txtNickname, txtAddress;
        View btnEdit;
    }
}
