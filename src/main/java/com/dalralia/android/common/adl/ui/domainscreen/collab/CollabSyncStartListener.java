package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

/**
 * Asks to start a sync when clicked.
 */
class CollabSyncStartListener implements View.OnClickListener {
	final CollabSyncActivity activity;
	
	CollabSyncStartListener(CollabSyncActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Shows the activity's sync dialog.
	 */
	public void onClick(View v) {
		this.activity.showSyncDialog();
	}
}
