/*
 * Inflates the layout named by layoutId, writes the message and both button labels, and attaches
 * the two listeners. Everything is applied in onCreate, which runs on the first show(), so
 * subclasses may still change layoutId and the listener fields in their constructors.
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

/**
 * Two-button dialog whose buttons run the caller's listeners; the listeners dismiss the dialog
 * themselves.
 */
public class TwoButtonActionDialog extends Dialog {

    /**
     * Any layout used here must contain txt_common_msg, btn_okay and btn_cancel, because onCreate
     * casts and uses all three.
     */
    protected int layoutId = R.layout.dialog_common;
    protected View.OnClickListener okListener;
    protected View.OnClickListener cancelListener;
    private String okText;
    private String cancelText;
    private String message;

    public TwoButtonActionDialog(Activity activity, String okText, String cancelText, String message,
                                 View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(activity);
        this.okText = okText;
        this.cancelText = cancelText;
        this.message = message;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ((TextView) findViewById(R.id.txt_common_msg)).setText(message);
        Button btnOkay = (Button) findViewById(R.id.btn_okay);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOkay.setText(okText);
        btnCancel.setText(cancelText);
        btnOkay.setOnClickListener(okListener);
        // A null listener leaves that button with no action, so pressing it does not close the
        // dialog.
        btnCancel.setOnClickListener(cancelListener);
    }
}
