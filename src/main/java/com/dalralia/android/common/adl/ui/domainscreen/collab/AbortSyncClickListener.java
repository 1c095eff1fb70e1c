package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and aborts the running sync.
 */
class AbortSyncClickListener implements DialogInterface.OnClickListener {
	final CollabSyncActivity activity;
	
	AbortSyncClickListener(CollabSyncActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so any button given this listener dismisses and aborts.
		dialog.dismiss();
		this.activity.abortSync();
	}
}
