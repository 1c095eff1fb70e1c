package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

/**
 * Starts a sync operation when clicked.
 */
class CollabSyncStartListener implements View.OnClickListener {
	final CollabSyncActivity activity;
	
	CollabSyncStartListener(CollabSyncActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Starts a sync through the activity.
	 */
	public void onClick(View v) {
		this.activity.showSyncDialog();
	}
}
