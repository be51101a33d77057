/*
 * Collects a mobile money subscriber's details for a pending trip payment and sends them to the
 * authorize API. The pending payment JSON arrives as an intent extra and is parsed once. It
 * prefills the name and email fields and supplies the tour id and sub-gateway id kept in fields.
 * Pressing the confirm button validates the form, builds the request from the validated values and
 * runs the call in the background. A parsed response opens TigoPaymentGatewayActivity with both
 * the raw authorize response and the original pending payment string, while a text watcher keeps a
 * leading 0 or 255 out of the subscriber id so the request can add the 255 prefix itself.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanritro.R;
import com.lanritro.model.MobileMoneyAuthorizeRequestModel;
import com.lanritro.model.MobileMoneyAuthorizeResponseModel;
import com.lanritro.model.MobileMoneyPendingPaymentResponseModel;
import com.lanritro.model.MobileMoneySubPaymentGatewayModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.ValidationRule;

/**
 * This is the Subscriber Details page.
 */
public class MobileMoneySubscriberDetailsActivity extends AbstractFragmentActivity {

    private Activity activity;
    private EditText etFirstName, etLastName, etEmailId, etSubscriberId, etAmount;
    private Button btnConfirmAndPay;
    /**
     * Trimmed copies of the form values, refreshed by inputFieldValidated on each confirm press
     * and read by getMobileMoneyAuthorizeRequestModel when the request is built.
     */
    private String firstName, lastName, emailId, subscriberId, amount;
    /**
     * Taken from the first sub-gateway entry of the parsed response in setData and sent unchanged
     * in the authorize request.
     */
    private int subPaymentGatewayId;
    private String tourId;
    /**
     * Raw pending payment JSON from the intent, kept as a string so it can be forwarded unchanged
     * to the gateway screen.
     */
    private String pendingPaymentResponseDetails;
    private MobileMoneyPendingPaymentResponseModel mobileMoneyPendingPaymentResponseModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_money_subscriber_details);
        // Views are looked up before any data is set, because setData writes into the edit texts
        // found here.
        initUI();
        // Intent data must be read before setData, which closes the screen when the extra is
        // missing or unparsable.
        getIntentData();
        setData();
        setStatusBar();
        setListeners();
        setStatusBar();

    }

    @Override
    public void initUI() {
        super.initUI();
        // activity refers to this screen and is used for resource lookups and as the context
        // handed to the network task and the next screen.
        activity = this;
        txtNotificationCount.setVisibility(View.GONE);
        txtHeader.setText(activity.getResources().getString(R.string.subscriber_details));
        etSubscriberId = (EditText) findViewById(R.id.et_subscriber_id);
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmailId = (EditText) findViewById(R.id.et_email_id);
        etAmount = (EditText) findViewById(R.id.et_amount);
        btnConfirmAndPay = (Button) findViewById(R.id.btn_confirm_pay);
        btnConfirmAndPay.setTypeface(typefaceRegularRound, Typeface.BOLD);


    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key leaves the string null, which TextUtils.isEmpty treats the same as an
            // empty string, so no parse is attempted.
            pendingPaymentResponseDetails = bundle.getString("PENDING_PAYMENT_RESPONSE_DETAILS");
            if (!TextUtils.isEmpty(pendingPaymentResponseDetails)) {
                // When the parser yields null the model stays null, and setData then closes the
                // screen.
                mobileMoneyPendingPaymentResponseModel = responseParser.getMobileMoneyPendingPaymentResponseModel(pendingPaymentResponseDetails);
                if (mobileMoneyPendingPaymentResponseModel == null) {

                }
            }

        }
    }


    private void setData() {
        if (mobileMoneyPendingPaymentResponseModel == null) {
            finish();
            return;
        }
        final PendingPaymentDetailsModel pendingPaymentDetailsModel = mobileMoneyPendingPaymentResponseModel.getPendingPaymentDetails();
        // Name and email fields are filled only when the pending payment carries a value; empty
        // values leave the fields blank for the user to type.
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getpFirstName())) {
            etFirstName.setText("" + pendingPaymentDetailsModel.getpFirstName());
        }
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getpLastName())) {
            etLastName.setText("" + pendingPaymentDetailsModel.getpLastName());
        }
        if (!TextUtils.isEmpty(pendingPaymentDetailsModel.getpEmail())) {
            etEmailId.setText("" + pendingPaymentDetailsModel.getpEmail());
        }
        // Only the first sub-gateway entry is read, so the parsed list must hold at least one
        // item; its id goes into the authorize request.
        subPaymentGatewayId = ((MobileMoneySubPaymentGatewayModel) mobileMoneyPendingPaymentResponseModel.getSubPaymentGatewayDetails().get(0)).getSubPaymentGatewayId();
        tourId = pendingPaymentDetailsModel.getTourId();

    }

    private void setListeners() {
        btnConfirmAndPay.setOnClickListener(new ConfirmAndPayButtonOnClickListener());

        etSubscriberId.addTextChangedListener(new SubscriberIdTextWatcher());
    }

    /**
     * Strips a leading "0" or "255" country code from the subscriber id as it is typed.
     */
    private class SubscriberIdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Replacing the text from inside onTextChanged fires this watcher again, so stripping
            // repeats until no rule matches. For example, typing 0255712 deletes the 0, the nested
            // call sees 255712 and deletes 255, leaving 712; the outer 255 check then sees 712 and
            // does nothing.
            if (etSubscriberId.getText().toString().startsWith("0")) {
                etSubscriberId.setText(etSubscriberId.getText().delete(0, 1));
            }
            if (etSubscriberId.getText().toString().startsWith("255")) {
                etSubscriberId.setText(etSubscriberId.getText().delete(0, 3));
            }


        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }


    private class ConfirmAndPayButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (inputFieldValidated()) {
                callAuthorizeApiTask();
            }

        }
    }

    /**
     * This method validates the subscriber details entered by user and stores the trimmed values.
     */
    private boolean inputFieldValidated() {
        // Checks run in order and only the first failing one shows its toast; the fields are
        // stored even when validation fails. Email is optional: an empty value skips both email
        // checks.
        boolean valid = false;
        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        emailId = etEmailId.getText().toString().trim();
        subscriberId = etSubscriberId.getText().toString().trim();
        amount = etAmount.getText().toString().trim();
        ValidationRule validationRule = new ValidationRule();
        if (TextUtils.isEmpty(subscriberId)) {
            displayToastMessage(activity.getResources().getString(R.string.empty_enter_subscriber_id));
        } else if (subscriberId.length() < 4) {
            displayToastMessage(activity.getResources().getString(R.string.msg_valid_subscriber_id));
        } else if (firstName.equalsIgnoreCase("")) {
            displayToastMessage(activity.getResources().getString(R.string.msg_first_name));
        } else if (!validationRule.isValidFullName(firstName)) {
            displayToastMessage(activity.getResources().getString(R.string.invalid_first_name));
        } else if (lastName.equalsIgnoreCase("")) {
            displayToastMessage(activity.getResources().getString(R.string.msg_last_name));
        } else if (!validationRule.isValidFullName(lastName)) {
            displayToastMessage(activity.getResources().getString(R.string.invalid_last_name));
        } else if (!TextUtils.isEmpty(emailId) && !validationRule.isValidEmail(emailId))
            displayToastMessage(activity.getResources().getString(R.string.invalid_email));
        else if (!TextUtils.isEmpty(emailId) && emailId.contains(" ")) {
            displayToastMessage(activity.getResources().getString(R.string.invalid_email));
        } else {
            valid = true;
        }
        return valid;
    }


    /**
     * This method implements the Network call for API request
     */
    public void callAuthorizeApiTask() {
        MobileMoneyAuthorizeRequestModel requestModel = getMobileMoneyAuthorizeRequestModel();
        // The task runs in the background and reports to MobileMoneyAuthorizeApiCallResult, with
        // the progress bar shown while it runs.
        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.mobileMoneyAuthorizeApiTask(requestModel, activity, new MobileMoneyAuthorizeApiCallResult());
        pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }


    private MobileMoneyAuthorizeRequestModel getMobileMoneyAuthorizeRequestModel() {
        MobileMoneyAuthorizeRequestModel requestModel = new MobileMoneyAuthorizeRequestModel();
        // Country, country code, gateway id and environment are fixed values; only the sub-gateway
        // id, tour id and the form values vary per request.
        requestModel.setCountry("TZA");
        requestModel.setCountryCode("255");
        requestModel.setPaymentGatewayId(3);
        requestModel.setSubPaymentGatewayId(subPaymentGatewayId);
        requestModel.setEnvironment("SANDBOX");
        // The watcher has already removed any typed 255, so the prefix is not doubled here: a
        // field holding 712345678 is sent as 255712345678.
        requestModel.setSubscriberId("255" + subscriberId.trim());
        requestModel.setFirstName(firstName.trim());
        requestModel.setLastName(lastName.trim());
        requestModel.setEmailId(emailId.trim());
        requestModel.setTourId(tourId);

        // An empty amount is sent as 0 rather than left unset.
        if (!TextUtils.isEmpty(amount)) {
            requestModel.setAmount("" + amount);
        } else {
            requestModel.setAmount("0");
        }
        return requestModel;

    }


    /**
     * This class is the callback for the mobile money authorize API.
     */
    private class MobileMoneyAuthorizeApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                // The response is lowercased before the check, so an HTML page in any letter case
                // shows the generic error instead of being parsed.
                if (result.toLowerCase().contains("<!doctype html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));

                } else {
                    MobileMoneyAuthorizeResponseModel mobileMoneyAuthorizeResponseModel = responseParser.getMobileMoneyAuthorizeResponseModel(result);

                    if (mobileMoneyAuthorizeResponseModel != null) {
                        // The parsed model only confirms the response is usable; the raw result
                        // string is what the next screen receives.
                        goToTigoPaymentGateway(result);
                    }

                }
            }
        }
    }

    private void goToTigoPaymentGateway(String result) {

        Bundle bundle = new Bundle();
        // The original pending payment string travels with the authorize response so the gateway
        // screen receives both.
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
        bundle.putString("TIGO_PAYMENT_GATEWAY_RESPONSE", result);
        goToActivity(activity, TigoPaymentGatewayActivity.class, bundle);

    }
}
