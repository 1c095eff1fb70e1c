/*
 * Tests Home and the screens reached from it: the toolbar, the applet choosers, the intro, the
 * settings entries, search, access requests, the notification bell and the dialogs that Home's
 * poll brings. Each test gets a fresh StubServer and AppDriver but signs in itself, since one test
 * starts another way. The helpers work together. publish changes what the server offers, and
 * leaveAndReturn makes Home resume so that its poll runs. waitUntil keeps settling until the
 * poll's thread has shown its result, since that thread runs apart from the main looper.
 */
package com.dalralia.android.common.adl.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.applet.AppletSelectorActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.init.EditAccountActivity;
import com.dalralia.android.common.adl.ui.init.EditCredentialsActivity;
import com.dalralia.android.common.adl.ui.init.EditLicenseActivity;
import com.dalralia.android.common.adl.ui.init.SetupTest;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home and the screens reached from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * A new driver for each test, not yet signed in.
	 */
	private AppDriver app;
	private StubServer server;

	/**
	 * Only the server and the driver are set up here; each test picks its own start, most with
	 * signIn and one through SetupTest.openLite.
	 */
	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		app = new AppDriver();
	}

	/** Taps the toolbar item with that title (the toolbar shows icons only). */
	private Activity toolbar(String title) {
		// Each toolbar child holds its label under gridIconLabel; the child itself is clicked, and
		// the label only names it.
		ViewGroup toolbar = (ViewGroup) app.current().findViewById(ViewIds.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			TextView label = (TextView) toolbar.getChildAt(i).findViewById(ViewIds.gridIconLabel);
			// contentEquals compares the title with the label's CharSequence as text, and the
			// first match wins.
			if (label != null && title.contentEquals(label.getText())) {
				toolbar.getChildAt(i).performClick();
				// settle opens what the click started and returns the screen that is then in
				// front.
				return app.settle();
			}
		}
		throw new AssertionError("No toolbar item " + title + " on " + app.describe());
	}

	/** Lets the app run until the condition holds (the home screen's update thread runs on its own). */
	private void waitUntil(BooleanSupplier condition) {
		// Up to 100 rounds, each a 100 ms sleep plus a settle, about ten seconds in all, stopping
		// as soon as the condition holds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			app.settle();
		}
		// Checked once more so that a timeout fails with the screen described.
		assertTrue("Still " + app.describe(), condition.getAsBoolean());
	}

	/** An admin publishes a page of the account anew. */
	private void publish(String page, String text) throws Exception {
		// The page path is /pages/acme/ plus the name, under the sample account acme.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/pages/acme/" + page).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// The stream is closed before the response code is read, which ends the request body.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
	}

	/**
	 * Fetches the server's record of the sample user, mobile 15551234567, as text; tests look for
	 * key/value and group entries in it.
	 */
	private String contact() throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/api/acme/contacts/15551234567").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private int bellIcon() {
		ImageButton bell = (ImageButton) app.current().findViewById(ViewIds.notificationButton);
		// 0 stands for a hidden bell; a shown bell gives the resource id its drawable was made
		// from, which tests compare with DrawableIds.
		return bell.getVisibility() == View.VISIBLE ? shadowOf(bell.getDrawable()).getCreatedFromResId() : 0;
	}

	/**
	 * Opens the applet picker with Home's button and taps the name; the caller waits for what
	 * follows, the intro or Home.
	 */
	private void chooseApplet(String name) {
		app.current().findViewById(ViewIds.setAppletButton).performClick();
		app.waitFor(SetAppletActivity.class);
		app.tap(name);
	}

	/** Leaves Home for a screen and comes back, so Home resumes (and checks for news). */
	private void leaveAndReturn() {
		// The Settings item is clicked through the activity's shadow; the back then finishes
		// Settings, so the driver restarts and resumes Home.
		shadowOf(app.current()).clickMenuItem(ViewIds.homeMenu_settings);
		app.waitFor(SettingsHomeActivity.class);
		app.back();
		app.waitFor(HomeActivity.class);
	}

	@Test
	public void theToolbarTabsOpenTheirScreens() {
		app.signIn();
		chooseApplet("Service");
		app.tap("Skip");
		app.waitFor(HomeActivity.class);
		// Declines the news question if the poll has asked it, so the later taps reach Home's
		// toolbar.
		app.declineNews();

		toolbar("Settings");
		app.waitFor(SettingsHomeActivity.class);
		app.back();
		toolbar("Files");
		app.waitFor(BinderListActivity.class);
		app.tap("Ok");
		app.back();
		toolbar("Notifications");
		app.waitFor(RssFeedListActivity.class);
		app.back();
		// The default tab runs its action, here native://applet-selector.
		toolbar("more");
		app.waitFor(SetAppletActivity.class);
		app.back();

		// Search: the system's search box hands the query back to Home; this applet shows web results.
		toolbar("Search");
		((HomeActivity) app.current()).onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "orders"));
		Intent results = app.waitFor(WebActivity.class).getIntent();
		assertTrue(results.getStringExtra("html").contains("Work Orders"));

		app.back();
		toolbar("Apps");
		app.waitFor(SetAppletActivity.class);
	}

	@Test
	public void theAppletChooserShowsThePickedAppletsScreensAtHome() {
		app.signIn();
		// Sales is the applet shown right after sign-in, before any choice.
		assertTrue(app.texts().contains("Sales"));
		chooseApplet("Service");
		app.tap("Skip");
		app.waitFor(HomeActivity.class);
		app.declineNews();
		// The first two texts are the applet's name and its first screen; the config provider now
		// carries the chosen applet's name.
		assertEquals(Arrays.asList("Service", "Work Orders"), app.texts().subList(0, 2));
		assertEquals("Service", AdlApplication.getInstance().getConfigProvider().getName());
	}

	@Test
	public void theAppletSelectorScreenWalksItsDecisionTree() {
		app.signIn();
		app.tap("Choose Applet");
		app.waitFor(AppletSelectorActivity.class);
		// Each level shows its question, then its choices, in order.
		assertEquals(Arrays.asList("What do you want to work on?", "Selling", "After the sale"), app.texts().subList(0, 3));
		app.tap("After the sale");
		assertEquals(Arrays.asList("Which kind of work?", "Field service", "Approvals"), app.texts().subList(0, 3));
		// Back steps up one level of the tree instead of leaving the screen.
		app.back();
		assertTrue(app.texts().contains("Selling"));
		app.tap("After the sale");
		app.tap("Approvals");
		app.waitFor(HomeActivity.class);
		// Approvals leads to the Admin Desk applet at Home.
		assertEquals("Admin Desk", app.texts().get(0));
	}

	@Test
	public void withAppletsViewCarouselHomeWithoutAnAppletOpensTheCarouselChooser() throws Exception {
		// The Lite app starts here instead of signIn; Later and the web form's mobile and password
		// take it to the licence screen.
		SetupTest.openLite(app);
		app.tap("Later");
		SetupTest.submitWebForm((android.webkit.WebView) app.current().findViewById(ViewIds.webView), "mobile=15551234567&password=secret");
		app.waitFor(EditLicenseActivity.class);
		// Past the licence with no applet chosen, Home goes to the carousel chooser.
		app.beginBehindLicence();

		app.waitFor(SetAppletCarouselActivity.class);
		Carousel carousel = (Carousel) app.current().findViewById(ViewIds.carousel);
		assertEquals(2, carousel.getAdapter().getCount());
		// Picks the second of the two applets by position; no view is needed.
		carousel.performItemClick(null, 1, 1);
		app.waitFor(HomeActivity.class);
		assertEquals(Arrays.asList("Lite Extras", "News"), app.texts().subList(0, 2));
	}

	@Test
	public void theIntroShowsUntilSkippedForever() {
		app.signIn();
		chooseApplet("Service");
		// The first pick of an applet shows its intro; Skip hides it this time only.
		app.waitFor(IntroActivity.class);
		app.tap("Skip");
		app.waitFor(HomeActivity.class);
		app.declineNews();

		toolbar("Apps");
		app.tap("Service");
		app.waitFor(IntroActivity.class);
		// Don't Show Again is kept, so the third pick of Service goes straight to Home.
		app.tap("Don't Show Again");
		app.waitFor(HomeActivity.class);

		toolbar("Apps");
		app.tap("Service");
		app.waitFor(HomeActivity.class);
		assertTrue(app.texts().contains("Work Orders"));
	}

	@Test
	public void theSettingsEntriesDoTheirWork() throws Exception {
		app.signIn();
		shadowOf(app.current()).clickMenuItem(ViewIds.homeMenu_settings);
		app.waitFor(SettingsHomeActivity.class);
		// The entries appear in this order as the first six texts.
		assertEquals(Arrays.asList("My Settings", "My Binder", "Flush Cache", "Flush Downloaded Files", "Sign Out", "Help"),
				app.texts().subList(0, 6));

		app.tap("Help");
		String help = app.waitFor(WebActivity.class).getIntent().getStringExtra("url");
		// The help URL carries the account, the app, ipad=0 and the mobile number as tph.
		assertTrue(help, help.contains("/web/welcome.html?&fmaccount=acme&fmapp=Field&ipad=0&tph=15551234567"));
		app.back();
		// A file in the app's external downloads folder, for Flush Downloaded Files to remove.
		File download = new File(app.current().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "price-list.pdf");
		assertTrue(download.createNewFile());
		app.tap("Flush Downloaded Files");
		assertEquals("Flushed all downloaded files.", ShadowToast.getTextOfLatestToast());
		assertFalse(download.exists());
		app.tap("Sign Out");
		assertEquals("Signed out.", ShadowToast.getTextOfLatestToast());
		// Sign Out only shows a toast and leaves Settings in front, so My Binder is tapped on the
		// same screen.
		app.tap("My Binder");
		app.waitFor(BinderListActivity.class);
		app.tap("Ok");
		app.back();

		// The cache flush starts the app anew: the session ends, and sign-in and licence come again.
		app.tap("Flush Cache");
		app.waitFor(EditCredentialsActivity.class);
		// isSessionReady being false shows that the flush ended the session and did not only open
		// the sign-in screen.
		assertFalse(AdlApplication.getInstance().isSessionReady());
	}

	@Test
	public void editedSettingsAreStoredInTheProfileAndWithTheUser() throws Exception {
		app.signIn();
		shadowOf(app.current()).clickMenuItem(ViewIds.homeMenu_settings);
		app.settle();
		app.tap("My Settings");
		app.waitFor(EditSettingsActivity.class);
		// The edit screen starts with the stored values North, Metro and 60.
		assertTrue(app.texts().containsAll(Arrays.asList("North", "Metro", "60")));

		// An empty Territory fails validation, so Save keeps the edit screen with its error
		// header.
		app.type("Territory", "");
		app.tap("Save");
		app.waitFor(EditSettingsActivity.class);
		assertTrue(app.texts().contains("Please correct the errors below"));

		app.type("Territory", "Harbour");
		List<Spinner> picklists = AppDriver.findAll(app.current().findViewById(ViewIds.inputFields), Spinner.class);
		// The two picklists are moved by position; the assertions below show the stored results,
		// region West and interval 1440.
		picklists.get(0).setSelection(3);
		picklists.get(1).setSelection(2);
		app.tap("Save");
		app.waitFor(HomeActivity.class);
		// Saving writes the profile and also the user's record on the server, where each setting
		// is stored under device-setting- plus its name.
		assertEquals("Harbour", AdlApplication.getInstance().getProfile().getString("territory", null));
		assertEquals("1440", AdlApplication.getInstance().getProfile().getString("android-background-task-interval", null));
		assertTrue(contact(), contact().contains("<key>device-setting-territory</key><value>Harbour</value>"));
		assertTrue(contact().contains("<key>device-setting-region</key><value>West</value>"));

		shadowOf(app.current()).clickMenuItem(ViewIds.homeMenu_settings);
		app.settle();
		app.tap("My Settings");
		// Reopened, the form shows the saved values.
		assertTrue(app.texts().containsAll(Arrays.asList("West", "Harbour")));
		app.tap("Change Account");
		app.waitFor(EditAccountActivity.class);
	}

	@Test
	public void globalSearchShowsTheServersResults() {
		app.signIn();
		chooseApplet("Research");
		HomeActivity home = app.waitFor(HomeActivity.class);
		// true means the Research applet offers search; the query then arrives through
		// onNewIntent, and the results open as a feed list.
		assertTrue(home.onSearchRequested());
		home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "welcome"));
		app.waitFor(RssFeedListActivity.class);
		assertTrue(app.texts().containsAll(Arrays.asList("Welcome", "Welcome Page")));
	}

	@Test
	public void requestAccessGrantsTheAppletAfterTheRestart() throws Exception {
		app.signIn();
		chooseApplet("Admin Desk");
		app.waitFor(HomeActivity.class);
		// Without access, the Admin Desk applet lacks its Approvals screen.
		assertFalse(app.texts().contains("Approvals"));
		app.tap("Request Access");
		assertTrue(app.texts().contains("You may now use Admin Desk. Restart the app to open it now?"));
		// The request put the user in the managers group on the server.
		assertTrue(contact().contains("<group>managers</group>"));

		// Yes restarts the app, so sign-in, licence and applet choice come again, and Approvals
		// now shows.
		app.tap("Yes");
		app.waitFor(EditCredentialsActivity.class);
		app.tap("Sign In");
		app.waitFor(EditLicenseActivity.class);
		app.beginBehindLicence();
		chooseApplet("Admin Desk");
		app.waitFor(HomeActivity.class);
		assertTrue(app.texts().contains("Approvals"));
	}

	@Test
	public void theBellOpensTheNotificationsAndShowsWhetherThereIsNews() {
		app.signIn();
		// The bell turns to notifyon_nobg once the poll finds unread news; waitUntil gives the
		// poll's thread time.
		waitUntil(() -> bellIcon() == DrawableIds.notifyon_nobg);
		app.current().findViewById(ViewIds.notificationButton).performClick();
		app.waitFor(RssFeedListActivity.class);
		assertTrue(app.texts().containsAll(Arrays.asList("New price list", "Team photo")));
		assertFalse(app.texts().contains("Board meeting minutes"));

		app.back();
		app.waitFor(HomeActivity.class);
		// Back at Home after viewing the list, the bell turns to notifyoff_nobg.
		waitUntil(() -> bellIcon() == DrawableIds.notifyoff_nobg);
	}

	@Test
	public void newsNotAskedAboutYetBringsTheQuestionWhoseYesOpensTheNotifications() throws Exception {
		app.signIn();
		// The page holds an RSS channel inside an HTML comment, with one item, Stock count, that
		// links to the welcome page.
		publish("sales-alerts.html", "<html><body><!--<rss version=\"2.0\"><channel><title>Sales Alerts</title><item><title>Stock count</title>"
				+ "<link>" + server.baseUrl() + "/web/welcome.html</link><createdDate>2030-01-06 09:00:00 GMT</createdDate></item></channel></rss>--></body></html>");
		leaveAndReturn();
		// The question comes from the poll's thread, so the test waits for it.
		waitUntil(() -> app.texts().contains(AppDriver.NEWS_QUESTION));
		app.tap("Yes");
		app.waitFor(RssFeedListActivity.class);
		assertTrue(app.texts().contains("Stock count"));
	}

	@Test
	public void aNewerPublishedVersionBringsTheUpdateDialog() throws Exception {
		app.signIn();
		// The version file holds three fields split by |: version 2.5, the APK URL and the release
		// notes that the dialog shows.
		publish("Field_version.txt", "2.5|" + server.baseUrl() + "/files/mobileforce.apk|Better maps.");
		leaveAndReturn();
		waitUntil(() -> app.texts().contains("Update Available"));
		assertTrue(app.texts().get(1).startsWith("Better maps.\n\nLatest app version is (2.5)."));
		app.tap("Update Now");
		// Update Now sends the APK URL to another app, which the driver records in external.
		assertTrue(app.external.get(app.external.size() - 1).getDataString().endsWith("/files/mobileforce.apk"));
	}

	@Test
	public void aPublishedCacheFlushBringsTheRestartDialog() throws Exception {
		app.signIn();
		// The cache-check file holds a flush number and the question, split by |.
		publish("Field_cache-check.txt", "2|New menus are ready. Restart now?");
		leaveAndReturn();
		waitUntil(() -> app.texts().contains("New menus are ready. Restart now?"));
		app.tap("Yes");
		app.waitFor(EditCredentialsActivity.class);
		// Yes restarts at sign-in and stores 2 as lastCacheFlush.
		assertEquals("2", AdlApplication.getInstance().getProfile().getString("lastCacheFlush", null));
	}
}
