/*
 * Runs one sync of the repository's shared syncer at background priority and blocks this thread
 * until the sync ends; any exception is logged, not rethrown.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.os.Process;

import com.dalralia.android.common.util.LogUtil;

/**
 * Creates a background thread to sync a CollabRepository.
 */
class SyncThread extends Thread {

	private CollabRepository api;
	
	public SyncThread(CollabRepository api) {
		this.api = api;
	}
	
	public void run() {
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			CollabSyncer syncer = CollabSyncRegistry.getInstance().getSyncer(this.api);
			syncer.sync();
		} catch (Exception x) {
			LogUtil.verboseWithCause(CollabSyncActivity.TAG, "Error occurred during collab sync.", x);
		}
	}

	
}
