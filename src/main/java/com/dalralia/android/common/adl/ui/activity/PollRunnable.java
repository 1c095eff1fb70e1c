/*
 * Checks the delegate's current task on the UI handler. When the task is done, it resets progress,
 * clears the holder and calls onComplete; otherwise it aborts the task if the user canceled, or
 * updates progress, and then reposts itself after pollDelay.
 */
package com.dalralia.android.common.adl.ui.activity;

import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

class PollRunnable implements Runnable {
	final ActivityDelegate host;
	
	PollRunnable(ActivityDelegate host) {
		this.host = host;
	}

	@Override
	public void run() {
		// notify current activity task is complete
		try {
			try {
				BackgroundTask task = host.taskHolder.task;
				if (task!=null) {
					if (task.isDone()) {
						host.progressHandler.reset();
						// Cleared before onComplete, so the completion handler can start a new
						// task without the one-task check throwing.
						host.taskHolder.task = null;
						task.onComplete(host.activity);
					} else {
						if (host.progressHandler.isCanceled()) {
							task.abort();
						} else {
							ProgressState status = task.getProgress();
							host.progressHandler.updateProgress(status);
						}		
						host.handler.postDelayed(host.pollTask, host.pollDelay);
					}
				}			
			} catch (Exception e) {
				host.showError(ErrorMessages.messageFor(e));
			} 
		} catch (Exception e) {
			LogUtil.verboseWithCause(ActivityDelegate.TAG, "Error displaying non-fatal error dialog", e);
		}
	}
}
