/*
 * Validates the three password fields in a fixed order and shows a short toast for the first
 * problem it finds. Only when every check passes does it start the change-password request through
 * AsyncTaskForRequest. The caller's delegate goes straight to that request, so the reply reaches
 * the caller and not this dialog.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.utils.ValidationRule;

/**
 * Collects the old and new password and sends the change. The dialog stays open; the caller's
 * delegate dismisses it when the server answers "SUCCESS".
 */
public class ChangePasswordDialog extends Dialog {

    /**
     * Serves as the toast context and as the context of the request task.
     */
    private Activity activity;
    private ApiCallAsyncTaskDelegate delegate;
    private EditText etOldPassword, etNewPassword, etConfirmPassword;

    public ChangePasswordDialog(Activity activity, ApiCallAsyncTaskDelegate delegate) {
        super(activity);
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_password);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_submit).setOnClickListener(new SubmitClickListener());
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener());
    }

    private class SubmitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String oldPassword = etOldPassword.getText().toString();
            String newPassword = etNewPassword.getText().toString();
            String confirmPassword = etConfirmPassword.getText().toString();
            // Checks run top to bottom and stop at the first failure: with old "abc" and new ""
            // only msg_password shows. Text is not trimmed, so a field holding only spaces counts
            // as filled.
            if (oldPassword.length() == 0 || newPassword.length() == 0) {
                showToast(R.string.msg_password);
            } else if (!new ValidationRule().isPasswordLengthValid(newPassword)) {
                showToast(R.string.invalid_password_lenght);
            } else if (confirmPassword.length() == 0) {
                showToast(R.string.msg_confirm_password);
            } else if (!confirmPassword.equals(newPassword)) {
                showToast(R.string.invalid_confirm_password);
            } else {
                // No dismiss follows, so a rejected or failed request leaves the entered values in
                // place for another try.
                ApiCallAsyncTask task = AsyncTaskForRequest.getChangePasswordApiCallAsyncTask(oldPassword, newPassword, activity, delegate);
                task.execute(task);
            }
        }
    }

    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    private void showToast(int messageId) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
}
