package com.dalralia.android.common.adl.ui.dashboard;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the calendar events of numberOfDays days from the given date (month 0-based) and has the
 * dashboard post them to its url.
 */
class DashboardTask extends BackgroundTask {
	private final String url;
	private final int year;
	private final int month;
	private final int dayOfMonth;
	private final int numberOfDays;
	private final String params;
	/**
	 * Set in doWork and passed to the page as the first day shown.
	 */
	private long startDate;
	private JSONArray events;

	DashboardTask(String url, int year, int month, int dayOfMonth, int numberOfDays, String params) {
		this.url = url;
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		this.numberOfDays = numberOfDays;
		this.params = params;
	}

	@Override
	public void doWork() throws JSONException {
		Calendar cal = Calendar.getInstance();
		// clear zeroes the time of day, so startDate is local midnight of the given date.
		cal.clear();
		cal.set(year, month, dayOfMonth);
		startDate = cal.getTimeInMillis();
		// add carries into the next month: day 30 of month 0 plus 3 days gives day 2 of month 1.
		cal.add(Calendar.DAY_OF_MONTH, numberOfDays);
		events = DashboardEvents.read(AdlApplication.getInstance(), startDate, cal.getTimeInMillis());
	}

	@Override
	public void onComplete(Activity activity) {
		DashboardActivity dashboard = (DashboardActivity) activity;
		if (getError() != null) {
			dashboard.showError(ErrorMessages.messageFor(getError()));
		} else {
			dashboard.loadEvents(url, events, startDate, params);
		}
	}
}
