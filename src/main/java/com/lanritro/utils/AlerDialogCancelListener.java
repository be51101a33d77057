package com.lanritro.utils;

import android.content.DialogInterface;

/**
 * Alert dialog button click listener that just dismisses the dialog.
 */
public class AlerDialogCancelListener implements DialogInterface.OnClickListener
{
	/**
	 * The listener keeps no state, so one instance can be shared across dialogs and buttons; the
	 * value of which is ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
