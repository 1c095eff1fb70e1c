package com.dalralia.android.common.adl.ui.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device calendar's events between two times as the JSON the dashboard posts: each
 * event has "id", "title", "start" and "end" (in seconds), "allDay", "location" and
 * "description".
 */
abstract class DashboardEvents {

	/**
	 * The order must match the cursor indexes 0 to 6 read below; change both together.
	 */
	private static final String[] COLUMNS = {
		CalendarContract.Instances.EVENT_ID,
		CalendarContract.Instances.TITLE,
		CalendarContract.Instances.BEGIN,
		CalendarContract.Instances.END,
		CalendarContract.Instances.ALL_DAY,
		CalendarContract.Instances.EVENT_LOCATION,
		CalendarContract.Instances.DESCRIPTION
	};

	/**
	 * Events that overlap the time from begin to end (milliseconds), in order of their start;
	 * empty when the calendar cannot be read.
	 */
	static JSONArray read(Context context, long begin, long end) throws JSONException {
		JSONArray events = new JSONArray();
		Cursor cursor = null;
		try {
			// Instances returns one row per occurrence, so a recurring event appears once for each
			// repeat in the range.
			cursor = CalendarContract.Instances.query(context.getContentResolver(), COLUMNS, begin, end);
		} catch (SecurityException e) {
			// No calendar permission: no events.
		}
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					JSONObject event = new JSONObject();
					event.put("id", cursor.getLong(0));
					event.put("title", cursor.getString(1));
					// Integer division drops the remainder: 90500 ms becomes 90 s.
					event.put("start", cursor.getLong(2) / 1000);
					event.put("end", cursor.getLong(3) / 1000);
					event.put("allDay", cursor.getInt(4) != 0);
					event.put("location", cursor.getString(5));
					event.put("description", cursor.getString(6));
					events.put(event);
				}
			} finally {
				// Closed even when a JSONException leaves the loop early.
				cursor.close();
			}
		}
		return events;
	}
}
