package com.dalralia.android.common.adl.ui.dashboard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.notification.NotificationHelper;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifies the user a number of minutes before a calendar event starts (setting
 * "dashboard-prenotification-minutes", notification 2) and after it ends (setting
 * "dashboard-postnotification-minutes", notification 3); both open the dashboard with the event.
 * One alarm is kept, for the next notification due within a day; it is set again after each
 * alarm and by the background service.
 */
public class DashboardAlarmScheduler {

	private static final String LOG_TAG = LogUtil.tagFor(DashboardAlarmScheduler.class);
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static DashboardAlarmScheduler instance;

	public static synchronized DashboardAlarmScheduler getInstance() {
		if (instance == null) {
			instance = new DashboardAlarmScheduler();
		}
		return instance;
	}

	/**
	 * The current applet's dashboard screen (type "dashboard", or the native "Dashboard" plugin),
	 * or null.
	 */
	private Screen findDashboardScreen() {
		Applet applet = AdlApplication.getInstance().getConfigProvider();
		if (applet == null) {
			return null;
		}
		// Registered screens are keyed "screen#1", "screen#2", ...
		Screen screen;
		// The scan stops at the first missing key, so a gap in the numbering hides every later
		// screen.
		for (int i = 1; (screen = applet.findScreen("screen#" + i)) != null; i++) {
			if (screen.getType().equalsIgnoreCase("dashboard")
					|| (screen.getType().equalsIgnoreCase("native") && "Dashboard".equals(screen.getUrl()))) {
				return screen;
			}
		}
		return null;
	}

	/**
	 * The setting's value in milliseconds, or -1 when it is missing or not a number.
	 */
	private long minutesSetting(String name, Screen screen) {
		String value = AdlApplication.getInstance().resolveSetting(name, screen);
		if (value != null && !value.equals("")) {
			try {
				// Example: " 15 " gives 900000 ms. A negative number is returned as is and, like
				// -1, turns that notification off.
				return Long.parseLong(value.trim()) * 60 * 1000;
			} catch (NumberFormatException e) {
				LogUtil.warning(LOG_TAG, "Value of " + name + " must be a number: " + value);
			}
		}
		return -1;
	}

	private PendingIntent alarmIntent(Context context, long alarmTime) {
		Intent intent = new Intent(context, DashboardAlarmReceiver.class);
		intent.putExtra("alarmTime", alarmTime);
		// Request code 0 and one component give a single shared PendingIntent; FLAG_UPDATE_CURRENT
		// puts the new alarmTime into it.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Sets the alarm for the next notification due, or cancels it when there is none.
	 */
	public synchronized void schedule(Context context) throws JSONException {
		Screen screen = findDashboardScreen();
		long before = screen != null ? minutesSetting("dashboard-prenotification-minutes", screen) : -1;
		long after = screen != null ? minutesSetting("dashboard-postnotification-minutes", screen) : -1;

		long now = System.currentTimeMillis();
		long next = Long.MAX_VALUE;
		// With both settings off no events are read and next stays MAX_VALUE, which cancels the
		// alarm.
		if (before >= 0 || after >= 0) {
			// Reaches back by the post offset so events that already ended can still be due, and
			// forward a day plus the pre offset.
			JSONArray events = DashboardEvents.read(context, now - Math.max(after, 0), now + DAY_MILLIS + Math.max(before, 0));
			for (int i = 0; i < events.length(); i++) {
				JSONObject event = events.getJSONObject(i);
				if (event.optBoolean("allDay")) {
					continue;
				}
				// Event times are seconds. Example: start 3600 s with before 900000 ms gives an
				// alarm at 2700000 ms. A -1 setting shifts by 1 ms but is skipped below.
				long start = event.getLong("start") * 1000 - before;
				long end = event.getLong("end") * 1000 + after;
				if (before >= 0 && start > now) {
					next = Math.min(next, start);
				}
				if (after >= 0 && end > now) {
					next = Math.min(next, end);
				}
			}
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (next == Long.MAX_VALUE) {
			// Extras are not compared when intents are matched, so alarmTime 0 still cancels the
			// alarm set earlier.
			alarmManager.cancel(alarmIntent(context, 0));
		} else {
			// The alarm carries next so onAlarmTriggered can tell which events are due.
			alarmManager.set(AlarmManager.RTC_WAKEUP, next, alarmIntent(context, next));
		}
	}

	/**
	 * Shows the notifications due at alarmTime, then sets the next alarm.
	 */
	public void onAlarmTriggered(long alarmTime) {
		Context context = AdlApplication.getInstance();
		try {
			Screen screen = findDashboardScreen();
			if (screen != null) {
				long before = minutesSetting("dashboard-prenotification-minutes", screen);
				long after = minutesSetting("dashboard-postnotification-minutes", screen);
				DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
				// Reads from a day before alarmTime minus the post offset to 1 ms past alarmTime
				// plus the pre offset, so the due start lies inside.
				JSONArray events = DashboardEvents.read(context, alarmTime - Math.max(after, 0) - DAY_MILLIS,
						alarmTime + Math.max(before, 0) + 1);
				for (int i = 0; i < events.length(); i++) {
					JSONObject event = events.getJSONObject(i);
					if (event.optBoolean("allDay")) {
						continue;
					}
					long start = event.getLong("start") * 1000;
					long end = event.getLong("end") * 1000;
					String title = event.optString("title", "");
					// Equality is exact to the millisecond, using the same arithmetic as schedule;
					// if a setting changed since then, the event gets no notification.
					if (before >= 0 && start - before == alarmTime) {
						JSONObject data = new JSONObject();
						data.put("notification", "pre");
						data.put("event", event);
						NotificationHelper.showNotification(context, 2, DrawableIds.ic_stat_action_alarm,
								"Upcoming: " + title, "Starts at " + timeFormat.format(new Date(start))
								+ (event.optString("location", "").equals("") ? "" : "\n" + event.optString("location")),
								data.toString());
					}
					if (after >= 0 && end + after == alarmTime) {
						JSONObject data = new JSONObject();
						data.put("notification", "post");
						data.put("event", event);
						NotificationHelper.showNotification(context, 3, DrawableIds.ic_stat_action_alarm_on,
								"Follow up: " + title, "Ended at " + timeFormat.format(new Date(end)),
								data.toString());
					}
				}
			}
			// Also runs when there is no dashboard screen, and schedule then cancels the alarm. A
			// JSONException above skips this call.
			schedule(context);
		} catch (JSONException e) {
			LogUtil.debugWithCause(LOG_TAG, "Error handling dashboard alarm", e);
		}
	}

	private Intent buildDashboardIntent(Context context, String data) throws ServiceException {
		Screen screen = findDashboardScreen();
		if (screen == null) {
			throw new ServiceException("There is no dashboard screen in the current applet.");
		}
		Intent intent = new Intent(context, DashboardActivity.class);
		intent.putExtra("adlScreen", screen.getKey());
		intent.putExtra("title", screen.getName());
		if (screen.getType().equalsIgnoreCase("dashboard")) {
			intent.putExtra("url", screen.getUrl());
		}
		intent.putExtra("nativeUrlNavParams", data);
		return intent;
	}

	/**
	 * The dashboard, with the event of a notification before it started.
	 */
	public Intent buildPreNotificationIntent(Context context, String data) throws ServiceException {
		return buildDashboardIntent(context, data);
	}

	/**
	 * The dashboard, with the event of a notification after it ended.
	 */
	public Intent buildPostNotificationIntent(Context context, String data) throws ServiceException {
		return buildDashboardIntent(context, data);
	}
}
