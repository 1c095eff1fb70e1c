/*
 * Button listener that cancels the dialog it is attached to, whatever button was pressed.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.DialogInterface;

/**
 * Cancels the dialog when clicked.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	final CollabSyncActivity activity;
	
	CancelDialogListener(CollabSyncActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// cancel() also fires any cancel listener the dialog has before it is dismissed.
		dialog.cancel();
	}
}
