/*
 * Collects a country code from a spinner and a number typed on a separate keypad screen, then
 * starts the update-number request and closes. The keypad is opened with startActivityForResult on
 * the host activity, so its answer reaches the host's onActivityResult, which must call
 * setPhoneNumber to show it here. On Update the delegate first receives the raw number and code,
 * and the same delegate then receives the server reply.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.CustomNumericKeyboardActivity;
import com.lanritro.PhoneVerificationActivity;
import com.lanritro.R;
import com.lanritro.adapter.CountryCodeAdapter;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Lets an unverified passenger replace the phone number. The number is typed on
 * CustomNumericKeyboardActivity, whose result the host hands back through setPhoneNumber.
 */
public class ChangePhoneNumberDialog extends Dialog {

    private Activity activity;
    private PhoneVerificationActivity.ChangePhoneNumberApiCallResult delegate;
    private Spinner spnCountryId;
    private TextView txtPhoneNumber;

    public ChangePhoneNumberDialog(Activity activity, PhoneVerificationActivity.ChangePhoneNumberApiCallResult delegate) {
        super(activity);
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_phone_number);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
        txtPhoneNumber = (TextView) findViewById(R.id.txt_phone_number);
        spnCountryId.setAdapter(new CountryCodeAdapter(activity,
                activity.getResources().getStringArray(R.array.array_country_code)));
        // The spinner starts at the position CommonUtils finds for the "+255" entry of
        // array_country_code.
        spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
        txtPhoneNumber.setOnClickListener(new PhoneNumberClickListener());
        findViewById(R.id.btn_update).setOnClickListener(new UpdateClickListener());
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener());
    }

    /**
     * Only valid after onCreate has run, because txtPhoneNumber is assigned there; an earlier call
     * fails with a NullPointerException.
     */
    public void setPhoneNumber(String phoneNumber) {
        txtPhoneNumber.setText(phoneNumber);
    }

    private class PhoneNumberClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, CustomNumericKeyboardActivity.class);
            // The current text is passed as the "PHONE_NUMBER" extra. The host's result handling
            // must match the request code AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT.
            intent.putExtra("PHONE_NUMBER", txtPhoneNumber.getText().toString());
            activity.startActivityForResult(intent, AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT);
        }
    }

    private class UpdateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String number = txtPhoneNumber.getText().toString().trim();
            // The trimmed length decides: "" shows msg_mobile, "123456" (6 characters) shows
            // invalid_mobile, and 7 or more characters go through; nothing but length is checked.
            if (number.length() == 0) {
                Toast.makeText(activity, R.string.msg_mobile, Toast.LENGTH_SHORT).show();
            } else if (number.length() < 7) {
                Toast.makeText(activity, R.string.invalid_mobile, Toast.LENGTH_SHORT).show();
            } else {
                String countryCode = spnCountryId.getSelectedItem().toString();
                // The delegate gets the unencoded code, such as "+255", while the request gets the
                // URL-encoded form built by encode.
                delegate.setPhoneNumber(number, countryCode);
                ApiCallAsyncTask task = AsyncTaskForRequest.getUpdatePhoneNumberAsyncTask(activity, delegate, number, encode(countryCode));
                task.execute(task);
                // The dialog is dismissed right after the task starts, so it plays no part in
                // handling the reply.
                dismiss();
            }
        }
    }

    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Form-encodes the value as UTF-8, so a "+" becomes "%2B" instead of standing for a space in
     * form data; if UTF-8 were unsupported, the raw value is returned.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
