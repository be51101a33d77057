/*
 * Shows a message with one button labelled by the caller. Pressing it closes the dialog, then
 * passes the stored action string to the delegate, which decides what happens next.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterface;

/**
 * One-button message dialog. OK dismisses it and hands the caller's action string to the
 * delegate, so the caller decides what follows (for example "invalid_session").
 */
public class CommonInfoDialog extends Dialog {

    private String okButtonText;
    private String message;
    private String action;
    private CommunicationInterface delegate;

    public CommonInfoDialog(Activity activity, String okButtonText, String message, String action, CommunicationInterface delegate) {
        super(activity);
        this.okButtonText = okButtonText;
        this.message = message;
        // A null action becomes "", so the delegate never receives null and can call
        // equalsIgnoreCase on it directly, as RatePassengerActivity's handler does.
        this.action = action == null ? "" : action;
        this.delegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_info);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ((TextView) findViewById(R.id.txt_common_msg)).setText(message);
        Button btnOkay = (Button) findViewById(R.id.btn_okay);
        btnOkay.setText(okButtonText);
        btnOkay.setOnClickListener(new OkayButtonOnClickListener());
    }

    private class OkayButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the callback, so the delegate can open another dialog
            // or finish the activity without this one still showing. With a null delegate, OK
            // simply closes the dialog.
            dismiss();
            if (delegate != null) {
                delegate.setCommunication(action);
            }
        }
    }
}
