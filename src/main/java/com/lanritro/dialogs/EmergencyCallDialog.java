/*
 * Turns the contact list into "name\nnumber" rows for a plain ListView. Tapping a row dials that
 * contact with ACTION_CALL and reports the number to the delegate with "ok". Cancel reports an
 * empty number with "cancel", so the second argument always tells the delegate which outcome ended
 * the dialog.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterfaceBoth;
import com.lanritro.model.ContactModel;

import java.util.ArrayList;

/**
 * Lists the passenger's emergency contacts after the SMS went out; tapping one calls it. The
 * caller has already been granted the call permission.
 */
public class EmergencyCallDialog extends Dialog {

    private Activity activity;
    private CommunicationInterfaceBoth delegate;
    /**
     * Must not be null, since onCreate iterates it; its order is the row order that the item
     * listener relies on.
     */
    private ArrayList<ContactModel> contactNumberList;

    public EmergencyCallDialog(Activity activity, CommunicationInterfaceBoth delegate, ArrayList<ContactModel> contactNumberList) {
        super(activity);
        this.activity = activity;
        this.delegate = delegate;
        this.contactNumberList = contactNumberList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_emergency_call);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ArrayList<String> rows = new ArrayList<>();
        for (ContactModel contactModel : contactNumberList) {
            // Row i is built from element i, so the tapped position indexes contactNumberList
            // directly; for example, position 1 is the second contact.
            rows.add(contactModel.getContactName() + "\n" + contactModel.getContactNumber());
        }
        ListView lvContacts = (ListView) findViewById(R.id.lv_emergency_contacts);
        lvContacts.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        lvContacts.setOnItemClickListener(new ContactOnItemClickListener());
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelOnClickListener());
    }

    private class ContactOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String number = contactNumberList.get(position).getContactNumber();
            // The dialog closes before the call screen starts. ACTION_CALL dials at once instead
            // of opening the dialer, which is why the call permission must already be held.
            dismiss();
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
            delegate.setCommunication(number, "ok");
        }
    }

    private class CancelOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
            // An empty number with "cancel" tells the delegate that no call was placed.
            delegate.setCommunication("", "cancel");
        }
    }
}
