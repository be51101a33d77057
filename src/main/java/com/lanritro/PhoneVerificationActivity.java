/*
 * Lets a user confirm the phone number stored in preferences by entering an SMS code, and also
 * resend the code, change the number or log out. The IS_PASSENGER extra defaults to true and
 * decides whether a successful verification leads to PassengerMenuActivity or DriverMenuActivity.
 * Server replies arrive in the inner ApiCallAsyncTaskDelegate classes. A success reply marks the
 * stored UserModel as verified and shows a dialog whose "verification_success" action
 * DialogDelegate routes onward. Both the back key and the header's left button open a dialog whose
 * "log_out" action clears all stored data and returns to LoginActivity.
 */
package com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.application.ApplicationController;
import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.ChangePhoneNumberDialog;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.dialogs.CommonMessageDialog;
import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.model.MessageModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AlertDialogMessage;
import com.lanritro.utils.AppPreferenceManager;

import java.text.NumberFormat;
import java.util.Locale;

public class PhoneVerificationActivity extends AbstractFragmentActivity {

    private Activity activity;
    private TextView txtPhoneVerificaitonMsg;
    private EditText etVerificationCode;
    private Button btnSubmit, btnResend;
    /**
     * Number formatter from ApplicationController, used to re-render the phone number when the
     * device language is Arabic.
     */
    private NumberFormat formatter;
    /**
     * Kept as a field so onActivityResult can pass a picked number into the dialog after it is
     * shown.
     */
    private ChangePhoneNumberDialog changePhoneNumberDialog;
    private Button btnUpdatePhoneNumber;
    /**
     * True routes a successful verification to the passenger menu, and false routes it to the
     * driver menu.
     */
    private boolean isPassenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        formatter = ApplicationController.getNumberFormatter();
        initUI();

        // Read after initUI, which is fine because isPassenger is only consulted in callbacks that
        // run after the user acts.
        isPassenger = getIntent().getBooleanExtra("IS_PASSENGER", true);


    }

    @Override
    public void initUI() {
        super.initUI();
        activity = this;
        txtPhoneVerificaitonMsg = (TextView) findViewById(R.id.txt_phone_verif_text);
        etVerificationCode = (EditText) findViewById(R.id.et_phone_verif_code);
        btnSubmit = (Button) findViewById(R.id.btn_submit_code);
        btnResend = (Button) findViewById(R.id.btn_resend);
        btnUpdatePhoneNumber = (Button) findViewById(R.id.btn_update_phone_number);

        // The header shows the verification title and keeps the left button visible as the logout
        // route. The right button and the notification count are hidden.
        txtHeader.setText(activity.getResources().getString(R.string.phone_verification));
        ibtnLeft.setVisibility(View.VISIBLE);
        ibtnRight.setVisibility(View.INVISIBLE);
        txtNotificationCount.setVisibility(View.INVISIBLE);
        setStatusBar();
        setListeners();
        setMessage();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the prompt from the localized instruction, a space, the country code from the stored
     * UserModel, and then the stored mobile number. It is called again after a number change so
     * the text matches the new number.
     */
    private void setMessage() {
        String phoneNumber = appPreferenceManager.getMobile();

        // For Arabic, the plus sign is stripped, the remaining digits are run through the
        // formatter, and the plus is appended at the end; for example, "+12345" becomes the
        // formatted 12345 followed by "+".
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            Long tempNumber = Long.parseLong(phoneNumber.replace("+", ""));
            phoneNumber = formatter.format(tempNumber) + "+";
        }

        String userModelJson = appPreferenceManager.getUserData();
        UserModel userModel = new Gson().fromJson(userModelJson, UserModel.class);
        // Stays empty when no user JSON is stored, so the prompt then shows the number alone.
        String countryCode = "";
        if (userModel != null) {
            countryCode = userModel.getPhoneNoCode();
        }
        txtPhoneVerificaitonMsg.setText(getResources().getString(R.string.enter_the_verification_code_received_via_sms_) + " " + countryCode + phoneNumber);
    }

    private void setListeners() {
        btnSubmit.setOnClickListener(new SubmitButtonOnClickListener());
        btnResend.setOnClickListener(new ResendButtonOnClickListener());
        ibtnLeft.setOnClickListener(new BackButtonOnClickListener());
        btnUpdatePhoneNumber.setOnClickListener(new ChangePhoneNumberButtonClickListener());
    }

    private void showAlertToLogout() {
        // The dialog's action tag "log_out" is what DialogDelegate matches to clear stored data
        // and go to LoginActivity.
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, getResources().getString(R.string.verify_now), getResources().getString(R.string.logout), getResources().getString(R.string.verify_phone_number), "log_out", new DialogDelegate());
        commonMessageDialog.show();

    }


    private class BackButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showAlertToLogout();
        }
    }

    /**
     * Clears all stored data and switches to LoginActivity when the alert's cancel button is
     * pressed.
     */
    private class LogoutButtonOnClickListener implements AlertDialogMessage.AlertDialogCancelListener {

        @Override
        public void onAlertDialogCancelButtonListener() {
            appPreferenceManager.clearAllData();
            switchToActivity(activity, LoginActivity.class, null);
        }
    }

    private class SubmitButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // checking verification from server
            hideKeyboard(etVerificationCode);
            // A blank or whitespace-only code shows a cancelable info dialog instead of calling
            // the server.
            if (etVerificationCode.getText().toString().trim().equals("")) {
                hideKeyboard(txtPhoneVerificaitonMsg);
                showDialog(activity.getResources().getString(R.string.empty_number_verification_msg), "", true);
            } else {
                callNumberVerificationApi();
            }
        }
    }

    public void callNumberVerificationApi() {
        // The code is trimmed before sending, so spaces typed around it never reach the server.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getNumberVerificationAsyncTask(activity, etVerificationCode.getText().toString().trim(), new NumberVerificationResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class NumberVerificationResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // Only a reply whose type equals "success", ignoring case, acts here; any other reply
            // does nothing in this method.
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null && messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("success")) {
                String msg = responseParser.getMessage(messageModel);
                // Reads the stored user JSON, sets the verified flag and writes the JSON back.
                // Later screens therefore see the user as verified before the dialog routes
                // onward.
                AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);
                String userDetails = appPreferenceManager.getUserData();
                UserModel userModel = new Gson().fromJson(userDetails, UserModel.class);
                userModel.setVerified(true);
                appPreferenceManager.setUserData(new Gson().toJson(userModel));
                // Shown as not cancelable, so the back key cannot dismiss it; its
                // "verification_success" tag is what DialogDelegate uses to open the menu screen.
                showDialog(msg, "verification_success", false);
            }
        }
    }

    /**
     * Receives action tags from the info and message dialogs. An empty tag, as used by plain info
     * dialogs, matches neither branch and does nothing.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
            if (message.equalsIgnoreCase("verification_success")) {
                if (isPassenger) {
                    switchToActivity(activity, PassengerMenuActivity.class, null);
                } else {
                    switchToActivity(activity, DriverMenuActivity.class, null);
                }
            } else if (message.equalsIgnoreCase("log_out")) {
                appPreferenceManager.clearAllData();
                switchToActivity(activity, LoginActivity.class, null);
            }
        }
    }

    /**
     * Opens the passenger or driver menu when the alert's OK button is pressed, using the same
     * isPassenger rule as DialogDelegate.
     */
    private class NumberVerificationSuccessOkClickListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            if (isPassenger) {
                switchToActivity(activity, PassengerMenuActivity.class, null);
            } else {
                switchToActivity(activity, DriverMenuActivity.class, null);
            }
        }
    }

    private class ResendButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Starts the resend request before hiding the keyboard. Its reply shows a dialog only
            // when the server reports success.
            callResendVerificationCodeApi();
            hideKeyboard(etVerificationCode);
        }
    }

    public void callResendVerificationCodeApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getResendApiCallAsyncTask(activity, new ResendVerificaitonCodeApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class ResendVerificaitonCodeApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null && messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("success")) {
                showDialog(responseParser.getMessage(messageModel), "", true);
            }
        }


    }

    @Override
    public void onBackPressed() {
        showAlertToLogout();
    }

    private class ChangePhoneNumberButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When the stored user role equals "6", a message is shown instead of the
            // change-number dialog.
            if (appPreferenceManager.getUserRole().equalsIgnoreCase("6")) {
                showDialog(getString(R.string.driver_number_change_msg), "", true);
            } else {
                changePhoneNumberDialog = new ChangePhoneNumberDialog(activity, new ChangePhoneNumberApiCallResult());
                changePhoneNumberDialog.show();
            }
        }
    }

    /**
     * setCancelable is applied after show and controls whether the back key can close the dialog.
     * Every dialog built here reports its action to a new DialogDelegate.
     */
    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 5453 that carries a PHONE_NUMBER extra fills that
        // number into the change-number dialog.
        if (resultCode == RESULT_OK && requestCode == 5453) {
            if (data != null && data.getStringExtra("PHONE_NUMBER") != null) {
                changePhoneNumberDialog.setPhoneNumber(data.getStringExtra("PHONE_NUMBER"));
            }

        }
    }

    /**
     * setPhoneNumber must set the number and code before the reply arrives, because on success
     * both replace the stored mobile and the UserModel fields.
     */
    public class ChangePhoneNumberApiCallResult implements ApiCallAsyncTaskDelegate {

        private String phoneNumber, phoneCode;

        public void setPhoneNumber(String phoneNumber, String phoneCode) {
            this.phoneNumber = phoneNumber;
            this.phoneCode = phoneCode;
        }

        @Override
        public void apiCallResult(String json) {
            MessageModel messageModel = responseParser.getSuccessModel(json);
            if (messageModel != null) {
                if (messageModel.getType() != null && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    showDialog(responseParser.getMessage(messageModel), "", true);

                    // Only a SUCCESS reply changes the stored number.
                    appPreferenceManager.setMobile(phoneNumber);
                    Gson gson = new Gson();
                    UserModel userModel = gson.fromJson(appPreferenceManager.getUserData(), UserModel.class);
                    userModel.setPhoneNo(phoneNumber);
                    userModel.setPhoneNoCode(phoneCode);
                    appPreferenceManager.setUserData(gson.toJson(userModel));

                    // Rebuilds the prompt so it shows the new country code and number.
                    setMessage();
                }
            }

        }
    }


}
