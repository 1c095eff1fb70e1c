/*
 * Holds the fixed, ordered list of tasks the background service runs, built once when the class
 * loads. The same instances serve every run, so their running and stop flags persist between runs.
 * requestStopAll signals each one.
 */
package com.dalralia.android.common.adl.ui.background;

import com.dalralia.android.common.adl.ui.binder.BinderSyncTask;
import com.dalralia.android.common.adl.ui.dashboard.DashboardBackgroundTask;
import com.dalralia.android.common.adl.ui.domainscreen.collab.CollabSyncTask;
import com.dalralia.android.common.adl.ui.notification.NotificationChecker;

import java.util.ArrayList;
import java.util.List;

public abstract class BackgroundTaskRegistry {
	private final static List<BackgroundTask> TASKS = new ArrayList<BackgroundTask>();
	
	static {
		TASKS.add(new NotificationChecker());
		TASKS.add(new CollabSyncTask());
		TASKS.add(new DashboardBackgroundTask());
		TASKS.add(new BinderSyncTask());
	}
	
	public static List<BackgroundTask> getTasks() {
		return TASKS;
	}
	
	
	public static void requestStopAll() {
		for (BackgroundTask task : TASKS) {
			task.requestStop();
		}
	}
}
