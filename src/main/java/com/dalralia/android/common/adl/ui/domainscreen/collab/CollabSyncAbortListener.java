package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

/**
 * Shows the abort dialog when clicked.
 */
class CollabSyncAbortListener implements View.OnClickListener {
	/**
	 * Each click asks the activity for the dialog; the sync stops only after its Abort button.
	 */
	final CollabSyncActivity activity;
	
	CollabSyncAbortListener(CollabSyncActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the abort dialog and starts nothing directly.
	 */
	public void onClick(View v) {
		this.activity.showAbortDialog();
	}
}
