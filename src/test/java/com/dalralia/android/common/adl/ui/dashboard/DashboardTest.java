package com.dalralia.android.common.adl.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.DeviceCalendar;
import com.dalralia.stub.StubServer;
import com.dalralia.stub.WebEngine;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebEngine.class)
public class DashboardTest {

	private AppDriver app;
	private Context context;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		app = new AppDriver();
		context = AdlApplication.getInstance();
		// Calendar inserts and queries in these tests go to DeviceCalendar, registered under the
		// calendar authority.
		Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
	}

	/** Adds an event to the device calendar, as the calendar app does. */
	private long addEvent(String title, String location, Calendar start, int minutes) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		values.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
		// The end time is derived from the length: 60 minutes adds 3,600,000 ms.
		values.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + minutes * 60000L);
		context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
		return start.getTimeInMillis();
	}

	/**
	 * Seconds and milliseconds are zeroed, so times built from it compare exactly with alarm
	 * times.
	 */
	private static Calendar today(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static ShadowAlarmManager.ScheduledAlarm dashboardAlarm(ShadowAlarmManager alarms) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Other alarms may also be scheduled, so the dashboard alarm is picked by its receiver
			// class.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(DashboardAlarmReceiver.class.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/** Fires the alarm as the platform does: the receiver, then the service it starts. */
	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent service;
		// Services started for other reasons are skipped until the dashboard service's intent
		// comes up.
		do {
			service = shadowOf(AdlApplication.getInstance()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(DashboardAlarmService.class.getName()));
		// The service's worker thread handles the intent.
		Robolectric.buildService(DashboardAlarmService.class, service).create().get().onHandleIntent(service);
		app.settle();
	}

	@Test
	public void dashboardShowsTheDaysEventsAndMovesToThePickedDate() {
		addEvent("Site visit", "North depot", today(9, 0), 60);
		Calendar tomorrow = today(14, 30);
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		addEvent("Team call", null, tomorrow, 30);
		app.signIn();

		app.tap("Dashboard");
		app.waitFor(DashboardActivity.class);
		assertTrue(app.texts().contains("09:00-10:00 Site visit (North depot)"));
		// Tomorrow's event is not on today's view.
		assertFalse(app.texts().contains("14:30-15:00 Team call"));

		app.menu("Date");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		app.tap("OK");
		// The count uses the singular for one event.
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("14:30-15:00 Team call", "1 event")));

		// Refresh reads the calendar again.
		Calendar later = (Calendar) tomorrow.clone();
		later.set(Calendar.HOUR_OF_DAY, 17);
		later.set(Calendar.MINUTE, 0);
		addEvent("Review", "Office", later, 60);
		app.menu("Refresh");
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("14:30-15:00 Team call", "17:00-18:00 Review (Office)", "2 events")));
	}

	@Test
	public void dashboardPluginCoversTheDaysItsSettingNames() {
		Calendar inThreeDays = today(11, 0);
		inThreeDays.add(Calendar.DAY_OF_MONTH, 3);
		addEvent("Depot audit", "South depot", inThreeDays, 120);
		app.signIn();

		app.tap("Week Plan");
		app.waitFor(DashboardActivity.class);
		// Week Plan's setting reaches far enough ahead to include an event three days out.
		assertTrue(app.texts().contains("11:00-13:00 Depot audit (South depot)"));
	}

	@Test
	public void alarmBeforeAnEventNotifiesAndOpensTheDashboard() throws Exception {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, 1);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		addEvent("Site visit", "North depot", start, 60);
		app.signIn();

		// The background service keeps the alarm set for the next notification due.
		new DashboardBackgroundTask().run(context);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = dashboardAlarm(alarms);
		// The alarm is set 15 minutes before the event starts: start minus 900,000 ms.
		assertEquals(start.getTimeInMillis() - 15 * 60000L, alarm.getTriggerAtMs());

		fire(alarm);

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The upcoming-event notification has id 2. Id 3, the follow-up, is not posted before an
		// event.
		Notification notification = shadowOf(notifications).getNotification(2);
		assertEquals("Upcoming: Site visit", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(null, shadowOf(notifications).getNotification(3));

		// Tapping the notification opens the dashboard about the event.
		app.open(shadowOf(notification.contentIntent).getSavedIntent());
		app.waitFor(DashboardActivity.class);
		assertTrue(app.texts().contains("Coming up: Site visit"));
	}

	@Test
	public void anEventUnderWayGetsTheFollowUpAlarm() throws Exception {
		Calendar start = Calendar.getInstance();
		// The event began 10 minutes ago and runs 30, so it is under way when the task runs.
		start.add(Calendar.MINUTE, -10);
		start.set(Calendar.MILLISECOND, 0);
		addEvent("Depot audit", null, start, 30);
		app.signIn();

		new DashboardBackgroundTask().run(context);
		ShadowAlarmManager.ScheduledAlarm alarm = dashboardAlarm(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)));
		// An event under way gets its alarm 60 minutes after its start, that is start plus
		// 3,600,000 ms.
		assertEquals(start.getTimeInMillis() + 60 * 60000L, alarm.getTriggerAtMs());

		fire(alarm);
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
		assertEquals("Follow up: Depot audit", notification.extras.getString(Notification.EXTRA_TITLE));
		app.open(shadowOf(notification.contentIntent).getSavedIntent());
		app.waitFor(DashboardActivity.class);
		assertTrue(app.texts().contains("Follow up: Depot audit"));
	}
}
