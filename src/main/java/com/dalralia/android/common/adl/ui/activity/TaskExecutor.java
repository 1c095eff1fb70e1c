/*
 * AsyncTask that runs one BackgroundTask's doWork on a worker thread and records any exception as
 * the task's error. The finally block marks the task done even after a failure, so the UI poll can
 * finish.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.os.AsyncTask;

import com.dalralia.android.common.util.LogUtil;

class TaskExecutor extends AsyncTask<BackgroundTask, Void, Void> {
	protected Void executeTask(BackgroundTask... params) {
		BackgroundTask task = params[0];

		LogUtil.verbose(BackgroundTask.TAG, "Task started: " + task.getClass().getName());
		try {
			task.doWork();
			LogUtil.verbose(BackgroundTask.TAG, "Task finished: " + task.getClass().getName());
		} catch (Exception e) {
			LogUtil.verboseWithCause(BackgroundTask.TAG, "Task failed: " + task.getClass().getName(), e);
			task.error = e;
		} finally {
			task.done = true;
		}
		return null;
	}

	@Override
	protected Void doInBackground(BackgroundTask... params) {
		return executeTask(params);
	}	
}
