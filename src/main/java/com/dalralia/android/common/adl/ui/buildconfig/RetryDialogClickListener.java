/*
 * Dialog button handler that cancels the current dialog and then asks the edit-config activity to
 * show its dialog with id 1.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class RetryDialogClickListener implements DialogInterface.OnClickListener {
	final EditConfigActivity activity;
	RetryDialogClickListener(EditConfigActivity activity) { this.activity = activity; }
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.showDialog(1);
	}
}
