/*
 * Builds a titleless dialog showing the address, a nickname field and either an add or an update
 * button, chosen by the action string. Both buttons run the same save step. A blank nickname shows
 * a toast and keeps the dialog open. Otherwise the nickname is written into the caller's model,
 * the dialog closes, and the model goes to addLocation on whichever of four booking screens opened
 * it.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.model.AddLocationModel;
import com.lanritro.passenger.BookingHistoryInvoiceActivity;
import com.lanritro.passenger.ConfirmBookingActivity;
import com.lanritro.passenger.ConfirmLaterBookingActivity;
import com.lanritro.passenger.ConfirmRideShareBookingActivity;

/**
 * Asks for a nickname for a favourite location, stores it in the model and hands the model to the
 * host screen's addLocation, which saves it on the server.
 */
public class AddUpdateLocationDialog extends Dialog {

    private Activity activity;
    private String action;
    private AddLocationModel addLocationModel;
    private EditText etNickName;

    public AddUpdateLocationDialog(Activity activity, String action, AddLocationModel addLocationModel) {
        super(activity);
        this.activity = activity;
        this.action = action;
        this.addLocationModel = addLocationModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_location);
        // A transparent window background lets the layout's own shape show as the dialog's edge.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        etNickName = (EditText) findViewById(R.id.et_nickname);
        ((TextView) findViewById(R.id.txt_address)).setText(addLocationModel.getFavouriteAddress());
        Button btnAdd = (Button) findViewById(R.id.btn_add);
        Button btnUpdate = (Button) findViewById(R.id.btn_update);
        // ADD in any case shows the add button; every other action, such as UPDATE, shows the
        // update button.
        boolean isAdd = "ADD".equalsIgnoreCase(action);
        btnAdd.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        btnUpdate.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        btnAdd.setOnClickListener(new SaveClickListener());
        // Both buttons share the save listener, so an update also goes through the host's
        // addLocation.
        btnUpdate.setOnClickListener(new SaveClickListener());
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener());
    }

    private class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Trimmed first, so a nickname of only spaces counts as empty.
            String nickname = etNickName.getText().toString().trim();
            if (nickname.length() == 0) {
                Toast.makeText(activity, R.string.enter_nickname_msg, Toast.LENGTH_LONG).show();
                return;
            }
            // Sets the field on the model passed in, so the caller's object carries the nickname
            // too.
            addLocationModel.setFavouriteNickname(nickname);
            // Dismissed before the hand-off, so the dialog is gone whatever the host does next.
            dismiss();
            // A host other than these four screens gets nothing: the dialog closes and the
            // nickname is not saved.
            if (activity instanceof ConfirmBookingActivity) {
                ((ConfirmBookingActivity) activity).addLocation(addLocationModel);
            } else if (activity instanceof ConfirmLaterBookingActivity) {
                ((ConfirmLaterBookingActivity) activity).addLocation(addLocationModel);
            } else if (activity instanceof ConfirmRideShareBookingActivity) {
                ((ConfirmRideShareBookingActivity) activity).addLocation(addLocationModel);
            } else if (activity instanceof BookingHistoryInvoiceActivity) {
                ((BookingHistoryInvoiceActivity) activity).addLocation(addLocationModel);
            }
        }
    }

    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
