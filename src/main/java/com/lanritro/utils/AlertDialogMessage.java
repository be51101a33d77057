/*
 * Remembers the last alert dialog in a static field so that a new alert can close it, and declares
 * the OK and cancel callback interfaces.
 */
package com.lanritro.utils;

import android.app.AlertDialog;

/**
 * Holds the alert dialog shown last, so a new alert (a job arriving on the socket) can close it.
 */
public class AlertDialogMessage {
    /**
     * Static, so it is shared across screens and keeps a reference to the dialog until it is
     * cancelled.
     */
    private static AlertDialog previousAlertDialog;

    public static void cancelPreviousAlertDialog() {
        if (previousAlertDialog != null && previousAlertDialog.isShowing()) {
            previousAlertDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later call never dismisses an old
        // dialog again.
        previousAlertDialog = null;
    }

    public interface AlertDialogListener {
        void onAlertDialogOkButtonListener();
    }

    public interface AlertDialogCancelListener {
        void onAlertDialogCancelButtonListener();
    }
}
