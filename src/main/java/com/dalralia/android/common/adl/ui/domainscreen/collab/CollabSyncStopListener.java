package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

/**
 * Starts a sync operation when clicked.
 */
class CollabSyncStopListener implements View.OnClickListener {
	final CollabSyncActivity activity;
	
	CollabSyncStopListener(CollabSyncActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Starts a sync through the activity.
	 */
	public void onClick(View v) {
		this.activity.startSync();
	}
}
