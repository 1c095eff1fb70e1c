package com.dalralia.android.common.adl.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.background.AdlBackgroundReceiver;
import com.dalralia.android.common.adl.ui.background.BackgroundScheduler;
import com.dalralia.android.common.adl.ui.init.EditLicenseActivity;
import com.dalralia.android.common.adl.ui.init.SetupTest;
import com.dalralia.android.common.adl.ui.init.WebAuthActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Robolectric builds a new instance per test, so these handles belong to that test's
	 * application.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private AppDriver app;
	private String server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start().baseUrl();
		app = new AppDriver();
	}

	/** The background alarm the app set: it wakes AdlBackgroundReceiver. */
	private ScheduledAlarm backgroundAlarm() {
		// Other alarms may be set too, so the background one is picked by the receiver its intent
		// names.
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AdlBackgroundReceiver.class.getName())) {
				return alarm;
			}
		}
		throw new AssertionError("No background alarm");
	}

	/** The alarm goes off: its receiver starts the background service, which the system runs. */
	private void alarmGoesOff() {
		shadowOf(alarms).fireAlarm(backgroundAlarm());
		// Firing the alarm only runs the receiver. The service it starts runs when the driver runs
		// services, and only then are notifications posted.
		app.runServices();
	}

	private List<Notification> shown() {
		return shadowOf(notifications).getAllNotifications();
	}

	private static String title(Notification n) {
		// Assumes every notification has a title; one without a title would throw here.
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void aPushedMessageIsShownAndOpensItsLink() throws Exception {
		// app Lite, whose web sign-in and licence check come first
		SetupTest.openLite(app);
		app.tap("Later");
		SetupTest.submitWebForm((WebView) app.waitFor(WebAuthActivity.class).findViewById(ViewIds.webView),
				"mobile=15551234567&password=secret");
		app.waitFor(EditLicenseActivity.class);
		app.beginBehindLicence();

		// the registration started at sign-in stores the token in the user's properties
		app.runServices();
		String contact;
		try (InputStream in = new URL(server + "/api/acme/contacts/15551234567").openStream()) {
			contact = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String token = AdlApplication.getInstance().getProfile().getString("gcmRegistrationId", null);
		// The same number is passed as the sender of the messages below.
		assertTrue(token.endsWith(":GCM:614120755533"));
		// Searching from the Lite entry onward makes sure the token is checked in Lite's own
		// properties. The quotes around it are XML-escaped.
		assertTrue(contact.substring(contact.indexOf("<name>Lite</name>")).contains(
				"<key>androidGcmRegistrationIds</key><value>[&quot;" + token + "&quot;]</value>"));

		MyGcmListenerService listener = Robolectric.buildService(MyGcmListenerService.class).create().get();
		Bundle message = new Bundle();
		message.putString("account", "acme");
		message.putString("app", "Lite");
		message.putString("subject", "Price update");
		message.putString("body", "The new prices are out.\nSee the list.");
		message.putString("url", server + "/web/welcome.html");
		listener.onMessageReceived("614120755533", message);
		// Cloning keeps every other field equal, so only the app name decides whether this message
		// is dropped.
		Bundle other = (Bundle) message.clone();
		other.putString("app", "Field");
		listener.onMessageReceived("614120755533", other);
		Bundle next = (Bundle) message.clone();
		next.putString("subject", "Visit tips");
		next.putString("url", server + "/files/visit-guide.html");
		// Even without a body, the message is still shown.
		next.remove("body");
		listener.onMessageReceived("614120755533", next);

		// the message for another app of the account is not shown; one without a body is
		assertEquals(2, shown().size());
		// The tests do not rely on the order of notifications, so the one to check is picked by
		// its title.
		Notification notification = shown().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Price update")
				? shown().get(0) : shown().get(1);
		assertEquals("Price update", title(notification));
		// The short text is the body's first line; the expanded text is the whole body.
		assertEquals("The new prices are out.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("The new prices are out.\nSee the list.", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		notification.contentIntent.send();
		assertEquals(server + "/web/welcome.html", app.waitFor(WebActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void theBackgroundServiceChecksTheNotificationsPageAndNotifiesWhatIsNew() throws Exception {
		app.signIn();
		// The default interval is one hour, 3,600,000 ms.
		assertEquals(60 * 60 * 1000L, backgroundAlarm().interval);

		alarmGoesOff();
		// the newest item the user may see (the first is for managers only)
		assertEquals(1, shown().size());
		assertEquals("New price list", title(shown().get(0)));

		// the page has not changed since
		notifications.cancelAll();
		alarmGoesOff();
		assertEquals(0, shown().size());

		// the user views the notifications; then the page is published again
		app.tap("Alerts");
		app.waitFor(RssFeedListActivity.class);
		// The path is relative, so this test must run from the project directory.
		File page = new File("stubs/data/pages/acme/sales-alerts.html");
		long published = page.lastModified();
		try {
			// Moving the time 2 s into the future makes the page count as changed. The finally
			// block restores the time so the shared file stays as it was.
			page.setLastModified(System.currentTimeMillis() + 2000);
			alarmGoesOff();
			assertEquals(1, shown().size());
			assertEquals("Team photo", title(shown().get(0)));
		} finally {
			page.setLastModified(published);
		}
	}

	@Test
	public void aLongIntervalSetByTheUserIsKeptWhole() {
		app.signIn();
		// thirty days, as the settings screen stores it
		AdlApplication.getInstance().getProfile().putString("android-background-task-interval", "43200");
		BackgroundScheduler.schedule(context);
		assertEquals(43200L * 60 * 1000, backgroundAlarm().interval);
	}
}
