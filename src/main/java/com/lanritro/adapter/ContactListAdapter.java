/*
 * getView inflates row_contact_list once per recycled view, caches its three views in a
 * ViewHolder, and fills in name, number and tick from the ContactModel at that position. getItem
 * returns the ContactModel itself, so the caller can change its selection directly.
 */
package com.lanritro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.model.ContactModel;

import java.util.ArrayList;

/**
 * Phone contacts with a tick for the ones chosen as emergency contacts. The selection lives in
 * each ContactModel; the activity changes it and calls notifyDataSetChanged.
 */
public class ContactListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ContactModel> contactList;

    public ContactListAdapter(Activity activity, ArrayList<ContactModel> contactList) {
        inflater = LayoutInflater.from(activity);
        this.contactList = contactList;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_contact_list, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_contact_name);
            holder.txtNumber = (TextView) convertView.findViewById(R.id.txt_contact_number);
            holder.chkSelected = (CheckBox) convertView.findViewById(R.id.chk_contact_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactModel contactModel = contactList.get(position);
        holder.txtName.setText(contactModel.getContactName());
        holder.txtNumber.setText(contactModel.getContactNumber());
        // Set on every bind so a recycled row does not keep the previous contact's tick.
        holder.chkSelected.setChecked(contactModel.isSelected());
        return convertView;
    }

    private class ViewHolder {
        TextView txtName, txtNumber;
        CheckBox chkSelected;
    }
}
