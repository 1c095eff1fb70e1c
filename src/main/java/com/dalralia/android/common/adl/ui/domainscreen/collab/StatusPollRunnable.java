/*
 * UI-thread poll that binds the monitor thread's latest status to the activity every 250 ms. It
 * reposts itself only while it is still the activity's current refreshTask.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import com.dalralia.android.common.util.LogUtil;

/** Handles reporting download status to the UI. */
class StatusPollRunnable implements Runnable {
	final CollabSyncActivity activity;
	
	StatusPollRunnable(CollabSyncActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			// Replacing or clearing refreshTask ends this chain, because the method returns before
			// it reposts.
			if (this.activity.refreshTask != this) {
				return;
			}
			StatusMonitorThread monitorThread = this.activity.statusMonitorThread;
			if (monitorThread != null) {
				CollabSyncStatus status = monitorThread.getLastStatus();
				if (status != null) {
					CollabSyncStatus statusCopy = new CollabSyncStatus(status);
					this.activity.bindStatus(statusCopy);
				}
			}
			this.activity.handler.postDelayed(this.activity.refreshTask, 250);
		} catch (Exception x) {
			LogUtil.verboseWithCause(CollabSyncActivity.TAG, "Error polling status", x);
		}
	}
}
