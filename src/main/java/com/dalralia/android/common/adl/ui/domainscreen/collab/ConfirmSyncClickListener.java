package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and calls back into the activity.
 */
class ConfirmSyncClickListener implements DialogInterface.OnClickListener {
	/**
	 * showSyncDialog attaches this to its Sync button; Cancel uses another listener.
	 */
	final CollabSyncActivity activity;
	
	ConfirmSyncClickListener(CollabSyncActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The dialog is dismissed before performSync runs.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.performSync();
	}
}
