/*
 * Lets a user request a password reset by email or mobile number. onCreate builds the views, fills
 * the country-code spinner and attaches listeners; the text watcher shows the spinner only while
 * the input looks like a phone number. On submit, setData copies the input into fields, along with
 * the country code for phone input only and the stored role. isValidFields then checks the input,
 * and only if it passes is the request sent. ForgotPasswordApiCallResult shows the server's first
 * message and closes the screen on success.
 */
package com.lanritro;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanritro.adapter.CountryCodeAdapter;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.InputUtils;
import com.lanritro.utils.ValidationRule;

/**
 * @Description : This page shows Panda's forgot password screen
 */
public class ForgotPasswordActivity extends AbstractFragmentActivity {
    private EditText etEmailMobile;
    private Spinner spnCountryId;
    private Button btnSubmit;
    private String userName, roleId, phoneNoCode;
    private Typeface typeFaceGeosansLight;
    private Activity activity;
    private TextView txtForgotPasswordTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initUI();
        setCountryCodeToSpinner();
        setListeners();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        // Assigned first because the typeface load and the string lookups below use it.
        activity = this;
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        txtForgotPasswordTitle = (TextView) findViewById(R.id.txt_forgot_password_title);
        etEmailMobile = (EditText) findViewById(R.id.et_email_mobile);
        spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
        typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext()
                .getAssets(), "VarelaRound-Regular.ttf");
        btnSubmit.setTypeface(typeFaceGeosansLight, Typeface.BOLD);
        txtForgotPasswordTitle.setTypeface(typeFaceGeosansLight, Typeface.BOLD);
        txtNotificationCount.setVisibility(View.GONE);
        txtHeader.setText(activity.getString(R.string.forgot_password));
        ibtnRight.setVisibility(View.GONE);
        // Keeps the keyboard closed when the screen first opens.
        hideKeyboard(etEmailMobile);
    }

    private void setListeners() {
        btnSubmit.setOnClickListener(new ForgotPassOkOnClickListener());
        etEmailMobile.addTextChangedListener(new UsernameTextWatcher());
    }

    private void setCountryCodeToSpinner() {
        String[] array_country_code = activity.getResources().getStringArray(R.array.array_country_code);
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity, array_country_code);
        spnCountryId.setAdapter(countryCodeAdapter);
        // Preselects the entry whose position CommonUtils finds for "+255".
        spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
    }

    private boolean isValidFields() {
        boolean isValidFields = false;
        ValidationRule rule = new ValidationRule();
        String strUserName = etEmailMobile.getText().toString();

        // toString never returns null, so in practice only the empty check decides this branch.
        if (strUserName != null && !strUserName.equalsIgnoreCase("")) {
            // Input that is neither a phone number nor an email gets the invalid-email message and
            // the focus back.
            if (!ValidationRule.isPhoneNumber(strUserName) && !rule.isValidEmail(strUserName)) {
                displayToastMessage(activity.getResources().getString(R.string.invalid_email));
                etEmailMobile.requestFocus();
            } else if (ValidationRule.isPhoneNumber(strUserName) && strUserName.length() < 7) {
                displayToastMessage(activity.getResources().getString(R.string.invalid_mobile));
                etEmailMobile.requestFocus();
            } else {
                isValidFields = true;
            }
        } else {
            // Empty input shows the prompt to enter an email without moving focus.
            displayToastMessage(activity.getResources().getString(R.string.msg_email_id));
        }

        return isValidFields;

    }

    private void setData() {
        userName = etEmailMobile.getText().toString();
        // Email input sends an empty code, so the spinner's selection is ignored even if the
        // spinner was left visible.
        if (ValidationRule.isPhoneNumber(userName)) {
            phoneNoCode = spnCountryId.getSelectedItem().toString();
        } else {
            phoneNoCode = "";
        }
        // The request is sent with the role that LoginActivity stored for the chosen login.
        roleId = appPreferenceManager.getUserRole();
    }

    /**
     * Validates the entered email or mobile number
     * then calls the ApiCallAsyncTask for the forgot password request
     */
    public class ForgotPassOkOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            InputUtils.getInstance().hideKeyboard(activity, etEmailMobile);

            // setData runs before validation, so the fields always hold the latest input; the
            // request below reads those fields.
            setData();
            if (isValidFields()) {
                ApiCallAsyncTask forgotPasswordApiTask = AsyncTaskForRequest
                        .getForgotPasswordApiTask(userName, phoneNoCode, roleId,
                                activity, new ForgotPasswordApiCallResult());
                forgotPasswordApiTask.execute(forgotPasswordApiTask);
            }
        }
    }

    private class ForgotPasswordApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            hideKeyboard(btnSubmit);
            // An HTML page instead of the expected response is treated as a failure and shown with
            // a generic message.
            if (result.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                MessageModel err = responseParser.getSuccessModel(result);
                // A null parse shows no message and keeps the screen open.
                if (err != null) {
                    // The type is compared after trimming and ignoring case. Success shows the
                    // first message and closes the screen; any other type shows the first message
                    // and leaves the screen open for another try.
                    if (err.getType().trim().equalsIgnoreCase("SUCCESS")){
                        displayToastMessage(err.getMessages()[0]);
                        finish();
                    } else
                        displayToastMessage(err.getMessages()[0]);
                }
            }
        }
    }

    private class UsernameTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text leaves the spinner's visibility unchanged, so clearing the field keeps
            // whatever state it had last.
            if(editable != null && !TextUtils.isEmpty(editable.toString())){
                if(ValidationRule.isPhoneNumber(editable.toString())){
                    spnCountryId.setVisibility(View.VISIBLE);
                }else{
                    spnCountryId.setVisibility(View.GONE);
                }
            }

        }
    }
}
