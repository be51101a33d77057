/*
 * Lets the user rename a favourite location. It reuses the add-location layout, hides its Add
 * button, shows Update and Cancel, displays the stored address and asks for a new nickname. On
 * Update with a non-blank nickname, it writes the nickname into the given AddLocationModel and
 * passes the model and its list position to PassengerMenuActivity.updateDeleteLocation, then
 * closes. A blank entry only shows a toast. The host Activity must be a PassengerMenuActivity,
 * because the constructor casts it and uses it both for the typeface and for the update callback.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.model.AddLocationModel;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.utils.AppConstants;

public class UpdateLocationDialog extends Dialog implements AppConstants {
    private RelativeLayout rltLayoutRoot;
    private Button btnAdd;
    private Button btnCancel;
    private Button btnUpdate;
    private EditText etNickName;
    private TextView txtAddress;
    private String action;
    private Typeface typeFaceMyriad;
    private PassengerMenuActivity mActivity;
    private AddLocationModel addLocationModel;
    /**
     * Index handed back unchanged to updateDeleteLocation, so the activity can find the entry
     * being renamed.
     */
    private int position;

    public UpdateLocationDialog(Activity activity, String action, AddLocationModel locationModel, int selectedPosition) {
        super(activity);
        // Passing any other Activity type makes this cast throw ClassCastException at
        // construction.
        mActivity = (PassengerMenuActivity) activity;
        this.action = action;
        this.position = selectedPosition;
        this.addLocationModel = locationModel;
        typeFaceMyriad = ((PassengerMenuActivity) activity)
                .createTypeFace("VarelaRound-Regular.ttf");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the views are wired before super.onCreate runs; findViewById only
        // needs setContentView to have been called first.
        setContentView(R.layout.dialog_add_location);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        iniUI();
        super.onCreate(savedInstanceState);
    }

    private void iniUI() {
        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        etNickName = (EditText) findViewById(R.id.et_nickname);
        txtAddress = (TextView) findViewById(R.id.txt_address);
        // Buttons and the EditText are TextView subclasses, so this walk gives them the typeface
        // as well as the plain labels.
        setAllTypeface(rltLayoutRoot);
        btnUpdate.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        // The shared layout also serves adding a location; hiding Add and showing Update and
        // Cancel turns it into the rename form.
        btnAdd.setVisibility(View.GONE);
        etNickName.setHint(R.string.update_nick_name);
        txtAddress.setText(addLocationModel.getFavouriteAddress());
        setListeners();
    }

    private void setListeners() {
        btnUpdate.setOnClickListener(new updateClickListener());
        btnCancel.setOnClickListener(new cancelClickListener());
    }

    private class updateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The trim check rejects a nickname made only of spaces, but the untrimmed text is
            // what gets saved: "  Home " is stored with its spaces.
            if (etNickName.getText().toString() == null || etNickName.getText().toString().trim().length() == 0) {
                Toast.makeText(mActivity, R.string.enter_nickname_msg, Toast.LENGTH_LONG).show();
            } else {
                // The model is changed in place before the callback, so the activity receives the
                // same object already carrying the new nickname.
                addLocationModel.setFavouriteNickname(etNickName.getText().toString());
                mActivity.updateDeleteLocation(addLocationModel, position);
                dismiss();
            }
        }
    }

    private class cancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }


    /**
     * A ViewGroup with children is walked recursively. A leaf that is a TextView gets the
     * typeface. An empty ViewGroup falls to the second test, and since a plain ViewGroup is not a
     * TextView it is left alone.
     */
    private void setAllTypeface(View view) {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFaceMyriad);
        }
    }
}
