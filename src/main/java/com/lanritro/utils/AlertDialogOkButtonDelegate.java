package com.lanritro.utils;

/**
 * Delegate method fro Ok button click event on AlertDialog
 * 
 */
public interface AlertDialogOkButtonDelegate
{
	/**
	 * Listener for ok button click on alert dialog
	 */
	void alertDialogOkButtonDelegate();
}
