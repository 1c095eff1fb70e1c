/*
 * Background thread that keeps a recent CollabSyncStatus for the UI to read. It gets the shared
 * syncer from CollabSyncRegistry and reads its status once without refreshing. Then, every 250 ms
 * until requestStop is called, it refreshes the download statuses and stores the result.
 * lastStatus is the very object the syncer returns, not a separate copy.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.os.Process;

import com.dalralia.android.common.util.LogUtil;

/**
 * Periodically refreshes the sync status in the background.
 */
class StatusMonitorThread extends Thread {

	private CollabRepository api;
	private volatile boolean stopRequested;
	private CollabSyncStatus lastStatus;
	
	public StatusMonitorThread(CollabRepository api) {
		this.api = api;
	}
	
	public void requestStop() {
		this.stopRequested = true;
	}
	
	public CollabSyncStatus getLastStatus() {
		return lastStatus;
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		CollabSyncer syncer = CollabSyncRegistry.getInstance().getSyncer(this.api);
		try {
			// The first read skips the refresh, so the UI has a status to show before any download
			// manager queries run.
			this.lastStatus = syncer.getStatus(false);
		} catch (Exception x) {
			LogUtil.verboseWithCause(CollabSyncActivity.TAG, "Error during collab status monitoring", x);
		}
		while (! this.stopRequested) {
			try {
				this.lastStatus = syncer.getStatus(true);
			} catch (Exception x) {
				LogUtil.verboseWithCause(CollabSyncActivity.TAG, "Error during collab status monitoring", x);
			}
			if (! this.stopRequested) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException x) {
					// No-op.
				}
			}
		}		
	}
}
