/*
 * Shows a message with two buttons whose texts the caller supplies. Either button closes the
 * dialog and reports back through CommunicationInterfaceBoth with the caller's actionMessage and
 * an action type of "ok" or "cancel". The constructor only stores the texts and the callback.
 * onCreate loads the layout, makes the window background transparent and applies the stored texts
 * and typeface to the views.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.delegate.CommunicationInterfaceBoth;

public class TwoButtonDialog extends AlertDialog {

    private TextView txtNotificationMsg;
    private Activity activity;
    private Button btnOkay;
    private Button btnCancel;
    private Typeface typeFaceMyriad;
    private String message;
    private String okayMsg;
    private String cancelMsg;
    /**
     * Caller-chosen tag returned unchanged with the result, so one receiver can tell which dialog
     * answered.
     */
    private String actionMessage;
    /**
     * Written by a button listener just before sendMessage reads it; it stays null until a button
     * is pressed.
     */
    private String actionType;
    CommunicationInterfaceBoth communicationInterface;


    public TwoButtonDialog(Activity activity, String cancelMsg, String okayMsg, String message, String actionMessage, CommunicationInterfaceBoth communicationInterface) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.okayMsg = okayMsg;
        this.cancelMsg = cancelMsg;
        this.actionMessage = actionMessage;
        // This one Typeface object is later applied to both buttons and the message text in iniUI.
        typeFaceMyriad = Typeface.create("VarelaRound-Regular.ttf",
                Typeface.NORMAL);
        this.communicationInterface = communicationInterface;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // A transparent window background lets the layout's own background show in place of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        iniUI();
    }

    private void iniUI() {
        txtNotificationMsg = (TextView) findViewById(R.id.txt_common_msg);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOkay = (Button) findViewById(R.id.btn_okay);
        btnOkay.setTypeface(typeFaceMyriad);
        btnCancel.setTypeface(typeFaceMyriad);
        txtNotificationMsg.setTypeface(typeFaceMyriad);
        btnOkay.setOnClickListener(new OkayButtonOnClickListener());
        btnCancel.setOnClickListener(new CancelButtonOnClickListener());
        txtNotificationMsg.setText(message);
        btnOkay.setText(okayMsg);
        btnCancel.setText(cancelMsg);
    }

    private class OkayButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
            // The action type must be assigned before sendMessage runs, because sendMessage reads
            // the field rather than taking a parameter.
            actionType = "ok";
            sendMessage();
        }
    }

    private class CancelButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
            actionType = "cancel";
            sendMessage();
        }
    }

    /**
     * Sends whatever actionType currently holds; called from outside before any button press, it
     * would report null.
     */
    public void sendMessage() {
        communicationInterface.setCommunication(actionMessage, actionType);
    }
}
