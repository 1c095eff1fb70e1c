/*
 * Works out how often background work should repeat and keeps one inexact repeating wakeup alarm
 * that broadcasts to AdlBackgroundReceiver. The interval in minutes comes first from the profile
 * value for a configured extra action, then from the static config parameter, and otherwise
 * defaults to fifteen minutes. scheduleAlarm registers the alarm only when none exists or the
 * interval differs from the one last set in this process. LOCK serialises that check-and-set with
 * isAlarmScheduled.
 */
package com.dalralia.android.common.adl.ui.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.LogUtil;

public abstract class BackgroundScheduler {

	private static final String TAG = LogUtil.tagFor(BackgroundScheduler.class);
	
	private static final Object LOCK = new Object();
	
	/**
	 * Zero until the first scheduling in this process. Computed intervals are always positive, so
	 * the first scheduleAlarm call after a process start re-registers the alarm even when one
	 * already exists.
	 */
	private static long lastIntervalMillis = 0;	
	
	private static long computeIntervalMillis() {
		String value = null;
		
		if (AdlApplication.getInstance() != null && AdlApplication.getInstance().getAppDataOrNull().isInitialized()) {
			//try dynamic config
			for (FormField field : AdlApplication.getInstance().getConfig().getExtraActions()) {
				if (field.getName().equals("android-background-task-interval")) {
					// The extra action's own value is only the default here; a profile entry with
					// the same key wins.
					value = AdlApplication.getInstance().getProfile().getString(
							"android-background-task-interval", field.getValue());
					break;
				}			
			}
			
			//try static config
			if (value == null || value.equals("") || value.equals("0")) {
				value = AdlApplication.getInstance().getConfig().getParam("android-background-task-interval");				
			}
		}
		
		// Kept when the value is missing, not an integer, zero or negative; for example "abc" and
		// "-5" both give fifteen minutes.
		long intervalMillis = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
		if (value != null && !value.equals("")) {
			try {
				int minutes = Integer.parseInt(value);
				if (minutes > 0) {
					// Minutes to milliseconds, for example 30 gives 1,800,000.
					intervalMillis = (minutes * 60L * 1000); 
				}
			}
			catch (NumberFormatException x) {
			}
		}
		
		return intervalMillis;
	}	
	
	public static void schedule(Context context) {
		scheduleAlarm(context);
	}
	
	public static void scheduleAlarm(Context context) {
		synchronized (LOCK) {
			long intervalMillis = computeIntervalMillis();
			boolean isSet = isAlarmScheduled(context);
			
			if (!isSet || intervalMillis != lastIntervalMillis) {
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				PendingIntent alarmIntent = PendingIntent.getBroadcast(
						context,
						0,
						new Intent(context, AdlBackgroundReceiver.class),
						0);
				
				if (isSet && intervalMillis != lastIntervalMillis) {
					alarmManager.cancel(alarmIntent);
					lastIntervalMillis = 0;
				}
	
				LogUtil.verbose(TAG, "Starting " + AdlBackgroundService.class.getSimpleName());
	
				alarmManager.setInexactRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(),
						intervalMillis,
						alarmIntent);
				
				lastIntervalMillis = intervalMillis;
			}
		}
	}
	
	
	public static boolean isAlarmScheduled(Context context) {
		synchronized (LOCK) {
			Intent intent = new Intent(context, AdlBackgroundReceiver.class);
			return (PendingIntent.getBroadcast(
					context,
					0,
					intent,
					PendingIntent.FLAG_NO_CREATE) != null);
		}
	}
}
