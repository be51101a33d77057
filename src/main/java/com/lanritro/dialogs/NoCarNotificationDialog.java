/*
 * Inflates dialog_no_car_notification on a transparent window and wires btn_okey to a plain
 * dismiss, with no callback, so the caller is not told when it closes.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.lanritro.R;

/**
 * Tells the passenger that no car took the booking; OK only closes it.
 */
public class NoCarNotificationDialog extends Dialog {

    public NoCarNotificationDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_car_notification);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        findViewById(R.id.btn_okey).setOnClickListener(new OkeyButtonOnClickListener());
    }

    private class OkeyButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
