/*
 * Supplies TwoButtonActionDialog with two fixed listeners built around the caller's action and
 * delegate.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.view.View;

import com.lanritro.delegate.CommunicationInterface;

/**
 * Two-button question dialog. The second (positive) button hands the caller's action string to
 * the delegate; the first only dismisses.
 */
public class CommonMessageDialog extends TwoButtonActionDialog {

    public CommonMessageDialog(Activity activity, String negativeText, String positiveText, String message,
                               final String action, final CommunicationInterface delegate) {
        // The arguments are swapped: positiveText becomes the base's okText and negativeText its
        // cancelText. The listeners passed as null are set just below, and the base reads them
        // only in onCreate, which runs at show().
        super(activity, positiveText, negativeText, message, null, null);
        okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // There is no null check, so the delegate must not be null.
                delegate.setCommunication(action);
            }
        };
        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }
}
