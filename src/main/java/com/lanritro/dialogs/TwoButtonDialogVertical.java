/*
 * The same dialog as TwoButtonActionDialog, but it inflates dialog_two_button_vertical.
 */
package com.lanritro.dialogs;

import android.app.Activity;
import android.view.View;

import com.lanritro.R;

/**
 * TwoButtonActionDialog with its buttons stacked, for labels too long to sit side by side.
 */
public class TwoButtonDialogVertical extends TwoButtonActionDialog {

    public TwoButtonDialogVertical(Activity activity, String okText, String cancelText, String message,
                                   View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(activity, okText, cancelText, message, okListener, cancelListener);
        // Setting layoutId after super() is still in time, because the base reads it only in
        // onCreate; the layout must carry the same three view IDs.
        layoutId = R.layout.dialog_two_button_vertical;
    }
}
