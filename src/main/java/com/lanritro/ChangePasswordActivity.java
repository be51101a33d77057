/*
 * Checks the three password fields on the device, then sends the old and new passwords through the
 * change-password API task. Every message goes through showDialog with an action tag, and
 * DialogDelegate gets that tag back. The screen closes only for PASSWORD_CHANGED, so a validation
 * error leaves the user on the form. ChangePasswordApiCallResult shows the server's message with
 * that tag when the reply type is SUCCESS.
 */
package com.lanritro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanritro.delegate.CommunicationInterface;
import com.lanritro.dialogs.CommonInfoDialog;
import com.lanritro.model.MessageModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.ValidationRule;

/**
 * Settings → change password: old password, new password twice.
 */
public class ChangePasswordActivity extends AbstractFragmentActivity {
    /**
     * Dialog action tag meaning "close this screen once the dialog is answered".
     */
    private static final String PASSWORD_CHANGED = "PASSWORD_CHANGED";
    private Activity activity;
    private EditText etOldPassword, etNewPassword, etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        activity = this;
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.scr_change_password));
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        final Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any dialog or request starts.
                hideKeyboard(btnSubmit);
                String oldPassword = etOldPassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();
                ValidationRule validationRule = new ValidationRule();
                // The length rule is applied to the old and new passwords only. The confirmation
                // just has to equal the new password, so it meets the same rule through that
                // equality.
                if (!validationRule.isPasswordLengthValid(oldPassword) || !validationRule.isPasswordLengthValid(newPassword)) {
                    showDialog(getString(R.string.invalid_password_lenght), "");
                } else if (!newPassword.equals(etConfirmPassword.getText().toString())) {
                    showDialog(getString(R.string.invalid_confirm_password), "");
                } else {
                    ApiCallAsyncTask task = AsyncTaskForRequest.getChangePasswordApiCallAsyncTask(oldPassword, newPassword, activity, new ChangePasswordApiCallResult());
                    task.execute(task);
                }
            }
        });
    }

    private void showDialog(String message, String action) {
        // An empty action makes the delegate do nothing. setCancelable(false) stops a back press
        // or an outside touch from dismissing the dialog.
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(false);
    }

    private class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            // Putting the constant first makes a null action a quiet no-op.
            if (PASSWORD_CHANGED.equals(action)) {
                finish();
            }
        }
    }

    private class ChangePasswordApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A null result or a non-SUCCESS type shows nothing from this delegate.
            MessageModel messageModel = result == null ? null : responseParser.getSuccessModel(result);
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                showDialog(responseParser.getMessage(messageModel), PASSWORD_CHANGED);
            }
        }
    }
}
