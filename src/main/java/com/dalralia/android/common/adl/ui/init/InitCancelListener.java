/*
 * Closes the init activity when the dialog this listener is attached to is cancelled.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.DialogInterface;

class InitCancelListener implements DialogInterface.OnCancelListener
{
	final InitActivity activity;
	
	InitCancelListener(InitActivity activity)
	{
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		activity.finish();
	}
}
