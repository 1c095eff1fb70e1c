package com.dalralia.android.common.adl.ui.binder;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SearchView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.oauth.OAuthViewUrlActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {

	private AppDriver app;
	private String server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start().baseUrl();
		app = new AppDriver();
	}

	/** Adds an item as the feed, collab and Drupal screens do. */
	private void add(String title, String file, String detail, boolean secure) throws Exception {
		// The link points at the server's files path, so opening or downloading an item fetches
		// from StubServer.
		BinderStorage.addItem(new BinderItem(title, server + "/files/" + file, null, detail, secure, null, null));
	}

	/** The user's binder as the server keeps it (user property "binderJSON"), by titles. */
	private List<String> savedTitles() throws Exception {
		try (InputStream in = new URL(server + "/api/acme/contacts/15551234567").openStream()) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The match starts after the Field campaign's name, so a binderJSON key in an earlier
			// section is not read. The lazy group stops at the first closing value tag.
			Matcher m = Pattern.compile("<key>binderJSON</key><value>(.*?)</value>").matcher(xml.substring(xml.indexOf("<name>Field</name>")));
			List<String> titles = new ArrayList<>();
			// No binderJSON property yields an empty list. That is also what an unsynced binder
			// looks like here.
			if (m.find()) {
				// "&amp;" is decoded last, so an escaped entity such as "&amp;quot;" is not
				// decoded twice.
				JSONArray items = new JSONArray(m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
				for (int i = 0; i < items.length(); i++) {
					titles.add(items.getJSONObject(i).getString("title"));
				}
			}
			return titles;
		}
	}

	/** Saves the binder from another device, through the contact API. */
	private void saveFromAnotherDevice(JSONArray items) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server + "/api/acme/campaigns/Field/contacts/15551234567/optin").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			// The property is sent as "binderJSON:" followed by the JSON array, form-encoded as
			// one "property" field.
			out.write(("property=" + URLEncoder.encode("binderJSON:" + items, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	private JSONObject saved(String title, String file) throws Exception {
		// "secure" is the string "0", not a boolean.
		return new JSONObject().put("title", title).put("link", server + "/files/" + file).put("secure", "0");
	}

	/** The mail the app handed to the mail app (through the chooser). */
	private Intent lastMail() {
		// The mail is wrapped in a chooser; the chooser is the last intent the app handed out.
		Intent chooser = app.external.get(app.external.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		return mail;
	}

	@Test
	public void listsTheItemsMergedWithTheSavedCopySearchesAndRefreshes() throws Exception {
		saveFromAnotherDevice(new JSONArray().put(saved("Visit Guide", "visit-guide.html")));
		app.signIn();
		add("Price List", "price-list.pdf", "Prices for 2026", false);

		app.tap("My Binder");
		app.waitFor(BinderListActivity.class);
		assertTrue(app.texts().containsAll(asList("Visit Guide", "Price List", "Prices for 2026")));
		// The server copy is listed first and the local addition after it. Opening the list writes
		// the merged list back to the server in that order.
		assertEquals(asList("Visit Guide", "Price List"), savedTitles());

		app.tap("Search");
		// Passing true submits the query. The match on "prices" keeps Price List and drops Visit
		// Guide.
		AppDriver.find(app.window(), SearchView.class).setQuery("prices", true);
		app.settle();
		assertTrue(app.texts().contains("Price List"));
		assertFalse(app.texts().contains("Visit Guide"));
		app.back();
		assertTrue(app.texts().containsAll(asList("Visit Guide", "Price List")));

		saveFromAnotherDevice(new JSONArray().put(saved("Visit Guide", "visit-guide.html")).put(saved("Team Photo", "team-photo.png")));
		// Refresh takes the server copy as it now stands. Price List is not in it, so it leaves
		// the list.
		shadowOf(app.current()).clickMenuItem(ViewIds.menu_refresh);
		app.settle();
		assertTrue(app.texts().containsAll(asList("Visit Guide", "Team Photo")));
		assertFalse(app.texts().contains("Price List"));
	}

	@Test
	public void opensDownloadsViewsAndDeletesTheDownloadedCopyOfAnItem() throws Exception {
		app.signIn();
		add("Visit Guide", "visit-guide.html", null, false);
		add("Price List", "price-list.pdf", null, false);
		BinderStorage.addItem(new BinderItem("Partner Portal", server + "/web/welcome.html", null, null, false, null,
				new com.dalralia.android.common.adl.ui.oauth.OAuthConfig(new JSONObject().put("oauth-clientid", "field-app")
						.put("oauth-authurl", server + "/oauth/authorize").put("oauth-accesstokenurl", server + "/oauth/token"))));
		app.tap("My Binder");

		app.tap("Visit Guide");
		assertEquals(server + "/files/visit-guide.html", app.waitFor(WebActivity.class).getIntent().getStringExtra("url"));
		app.back();

		app.longTap("Price List");
		app.tap("Download and View");
		app.waitFor(BinderListActivity.class);
		// The first intent handed out is the viewer for the downloaded file.
		Intent viewer = app.external.get(0);
		assertEquals("application/pdf", viewer.getType());
		assertTrue(viewer.getData().getPath().endsWith(".pdf"));
		assertEquals(asList(server + "/files/price-list.pdf"), app.downloads.fetched);

		app.longTap("Price List");
		assertTrue(app.texts().containsAll(asList("View Downloaded Copy", "Delete Downloaded Copy")));
		assertFalse(app.texts().contains("Download and View"));
		app.tap("View Downloaded Copy");
		assertEquals(viewer.getData(), app.external.get(1).getData());
		// Viewing the downloaded copy reuses the file: the URL was still fetched only once.
		assertEquals(1, app.downloads.fetched.size());

		app.longTap("Price List");
		app.tap("Delete Downloaded Copy");
		// Deleting removes the file from disk, and the menu offers "Download and View" again.
		assertFalse(new java.io.File(viewer.getData().getPath()).exists());
		app.longTap("Price List");
		assertTrue(app.texts().contains("Download and View"));
		app.back();

		// an item that carries OAuth opens through the OAuth sign-in
		app.tap("Partner Portal");
		assertEquals(server + "/web/welcome.html", app.waitFor(OAuthViewUrlActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void sharesOneItemAndSendsThePublicItemsOfTheBinderByEmail() throws Exception {
		app.signIn();
		add("Price List", "price-list.pdf", null, false);
		add("Meeting Notes", "meeting-notes.txt", null, true);
		app.tap("My Binder");

		app.longTap("Meeting Notes");
		// A secure item offers no email share.
		assertFalse(app.texts().contains("Share via Email"));
		app.back();
		app.longTap("Price List");
		app.tap("Share via Email");
		Intent mail = lastMail();
		assertEquals("Price List", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("<a href=\"" + server + "/files/price-list.pdf\">Price List</a>"));

		app.tap("Send");
		// With a secure item in the binder, sending the whole binder asks first. Yes sends only
		// the public items.
		assertTrue(app.texts().contains("Private documents cannot be sent.  Do you wish to send only the public documents?"));
		app.tap("Yes");
		mail = lastMail();
		assertEquals("Your Personalized Brochure", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("ann@acme.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Ann Smith has sent you a customized e-brochure"));
		assertTrue(text.contains(server + "/files/price-list.pdf"));
		assertFalse(text.contains("meeting-notes"));
	}

	@Test
	public void deletesAnItemAndClearsTheBinderAfterConfirming() throws Exception {
		app.signIn();
		add("Price List", "price-list.pdf", null, false);
		add("Meeting Notes", "meeting-notes.txt", null, false);
		app.tap("My Binder");

		app.longTap("Price List");
		app.tap("Delete");
		assertTrue(app.texts().contains("Delete item \"Price List\"?"));
		app.tap("Yes");
		assertFalse(app.texts().contains("Price List"));
		assertTrue(app.texts().contains("Meeting Notes"));
		assertEquals(asList("Meeting Notes"), savedTitles());

		app.tap("Clear");
		assertTrue(app.texts().contains("Clear all items?"));
		app.tap("Yes");
		assertFalse(app.texts().contains("Meeting Notes"));
		// With the binder empty, Clear is disabled.
		assertFalse(app.current().findViewById(ViewIds.clearButton).isEnabled());
		assertEquals(new ArrayList<String>(), savedTitles());
	}

	@Test
	public void theBackgroundSyncSavesTheQueuedChangesOnTheServer() throws Exception {
		app.signIn();
		add("Price List", "price-list.pdf", null, false);
		add("Meeting Notes", "meeting-notes.txt", null, false);
		// Adds are queued, not saved at once. The server copy stays empty until the sync runs.
		assertEquals(new ArrayList<String>(), savedTitles());

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Firing the next scheduled alarm starts the sync, and runServices runs it. Afterwards the
		// queued adds are saved in the order they were made.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		app.runServices();
		assertEquals(asList("Price List", "Meeting Notes"), savedTitles());
	}
}
