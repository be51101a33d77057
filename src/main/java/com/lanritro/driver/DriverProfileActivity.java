/*
 * Loads the stored user JSON into a UserModel, fills the name and email fields and the read-only
 * phone line, and on Save validates the trimmed input. It then sends the edited model to the
 * server. Only a SUCCESS reply writes the model back to preferences, updates the separate name and
 * email entries, refreshes any DriverMenuActivity on the activity stack and closes the screen. Any
 * other reply leaves the screen open with the typed values.
 */
package com.lanritro.driver;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanritro.R;
import com.lanritro.application.ApplicationController;
import com.lanritro.model.MessageModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.ValidationRule;

/**
 * Settings → profile for a driver: name and email are edited and saved; the phone number is
 * shown only. The stored user data and the menu header are refreshed on success.
 */
public class DriverProfileActivity extends AbstractFragmentActivity {
    private Activity activity;
    private UserModel userModel;
    private EditText etFirstName, etLastName, etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile);
        activity = this;
        // Gson returns null when no user data is stored, so the empty UserModel keeps initUI from
        // failing on a null model.
        userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        if (userModel == null) {
            userModel = new UserModel();
        }
        // initUI runs only after userModel is set, because it copies the model into the fields.
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.profile));
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etFirstName.setText(userModel.getFirstName());
        etLastName.setText(userModel.getLastName());
        // In the phone line below, each null part becomes "", so a null code with number "712"
        // shows as " 712".
        etEmail.setText(userModel.getEmail());
        ((TextView) findViewById(R.id.txt_mobile)).setText((userModel.getPhoneNoCode() == null ? "" : userModel.getPhoneNoCode()) + " "
                + (userModel.getPhoneNo() == null ? "" : userModel.getPhoneNo()));
        final Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(btnSave);
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        ValidationRule validationRule = new ValidationRule();
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        // Checks stop at the first failure: first name, then last name (each empty after
        // trimming), then the email through ValidationRule; a first name of "  " is rejected.
        if (TextUtils.isEmpty(firstName)) {
            displayToastMessage(getString(R.string.invalid_first_name));
        } else if (TextUtils.isEmpty(lastName)) {
            displayToastMessage(getString(R.string.invalid_last_name));
        } else if (!validationRule.isValidEmail(email)) {
            displayToastMessage(getString(R.string.invalid_email));
        } else {
            userModel.setFirstName(firstName);
            userModel.setLastName(lastName);
            // The model is changed in memory before the request so that the task sends the new
            // values. fullName is rebuilt as first + " " + last, so "First" and "Last" give "First
            // Last".
            userModel.setFullName(firstName + " " + lastName);
            userModel.setEmail(email);
            ApiCallAsyncTask task = AsyncTaskForRequest.getDriverEditProfileApiTask(userModel, activity, new EditProfileApiCallResult());
            task.execute(task);
        }
    }

    private class EditProfileApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A null result, or a reply whose type is not SUCCESS (case ignored), does nothing
            // here, so the screen stays open.
            MessageModel messageModel = result == null ? null : responseParser.getSuccessModel(result);
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                // The whole model is serialized again so that the next load in onCreate sees the
                // edits; the single-field setters keep the separate name and email entries in
                // step.
                appPreferenceManager.setUserData(new Gson().toJson(userModel));
                appPreferenceManager.setFirstName(userModel.getFirstName());
                appPreferenceManager.setLastName(userModel.getLastName());
                appPreferenceManager.setEmail(userModel.getEmail());
                // Walks the application's activity stack and refreshes every DriverMenuActivity,
                // so its header shows the new values without being reopened.
                for (Activity stacked : ApplicationController.activityStack) {
                    if (stacked instanceof DriverMenuActivity) {
                        ((DriverMenuActivity) stacked).setProfileData();
                    }
                }
                displayToastMessage(responseParser.getMessage(messageModel));
                finish();
            }
        }
    }
}
