package com.dalralia.android.common.adl.ui.dashboard;

import com.dalralia.android.common.adl.ui.web.WebCallback;

/**
 * Reloads the dashboard when its page asks to be reloaded on return.
 */
class DashboardRefreshListener implements WebCallback {
	final DashboardActivity activity;

	DashboardRefreshListener(DashboardActivity activity) {
		this.activity = activity;
	}

	/**
	 * Every retry request reloads the whole dashboard; repeats are not limited.
	 */
	@Override
	public void onRetry() {
		activity.refresh();
	}
}
