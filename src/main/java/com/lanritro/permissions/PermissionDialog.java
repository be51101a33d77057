/*
 * A non-cancelable dialog that shows a message with two buttons whose click listeners the caller
 * supplies. It holds the message and listeners from the constructor until onCreate builds the
 * view, so the dialog closes only through whatever those listeners do.
 */
package com.lanritro.permissions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanritro.R;

/**
 * Tells the user a permission was refused for good; the allow button (the caller's listener)
 * is meant to open the app's settings.
 */
public class PermissionDialog extends Dialog {
    private final String message;
    private final View.OnClickListener allowListener;
    private final View.OnClickListener cancelListener;

    /**
     * Either listener may be null; setOnClickListener(null) just leaves that button without an
     * action.
     */
    public PermissionDialog(Activity activity, String message, View.OnClickListener allowListener, View.OnClickListener cancelListener) {
        super(activity);
        this.message = message;
        this.allowListener = allowListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        // Back and outside touches do not close it, so one of the two buttons has to dismiss it.
        setCancelable(false);
        ((TextView) findViewById(R.id.txt_permission_msg)).setText(message);
        findViewById(R.id.btn_permission_allow).setOnClickListener(allowListener);
        findViewById(R.id.btn_permission_cancel).setOnClickListener(cancelListener);
    }
}
