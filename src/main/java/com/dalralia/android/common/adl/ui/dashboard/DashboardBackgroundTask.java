package com.dalralia.android.common.adl.ui.dashboard;

import android.content.Context;

import com.dalralia.android.common.adl.ui.background.BackgroundTask;

import org.json.JSONException;

/**
 * Keeps the dashboard alarm set for the coming events, each time the background service runs.
 */
public class DashboardBackgroundTask extends BackgroundTask {

	@Override
	protected void execute(Context context) throws JSONException {
		// A JSONException is thrown before the alarm is touched, so the earlier alarm stays as it
		// was.
		DashboardAlarmScheduler.getInstance().schedule(context);
	}
}
