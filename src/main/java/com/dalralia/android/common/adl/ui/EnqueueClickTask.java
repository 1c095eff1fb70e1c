/*
 * Runs on its own thread so that adding a click to the persistent queue and starting the worker
 * happen away from the caller; failures are only logged.
 */
package com.dalralia.android.common.adl.ui;

import com.dalralia.android.common.util.LogUtil;

class EnqueueClickTask implements Runnable {
	final ClickTracker owner;
	final String clickUrl;
	
	EnqueueClickTask(ClickTracker owner, String clickUrl) {
		this.owner = owner;
		this.clickUrl = clickUrl;
	}

	@Override
	public void run() {
		try {
			owner.queue.enqueue(clickUrl);
			owner.startWorker();
		} catch (Exception e) {
			LogUtil.verboseWithCause(ClickTracker.TAG, "Error enqueueing click", e);
		}
	}
}
