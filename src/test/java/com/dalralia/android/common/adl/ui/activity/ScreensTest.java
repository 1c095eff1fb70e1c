/*
 * Drives the signed-in sample app through each kind of screen Home can open and checks the texts a
 * user would see: lists, grids, carousel, dynamic lists, tabs, slides, web pages, web search,
 * protected pages, camera upload, the error screen and deep links. Every test starts a fresh
 * StubServer and an AppDriver that has already signed in and declined the news question, so it
 * begins at Home. Taps, searches, menu picks and back presses all go through the driver. The
 * driver runs the main looper, opens started activities and waits for background work before the
 * assertions read the screen.
 */
package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.ui.view.IconGridLayout;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.DeviceMedia;
import com.dalralia.stub.SearchUi;
import com.dalralia.stub.StubServer;
import com.dalralia.stub.WebEngine;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;

/**
 * WebEngine lets AppDriver.texts and tapLink read and follow web pages, and SearchUi gives
 * AppDriver.search the intent that the search dialog submits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebEngine.class, SearchUi.class})
public class ScreensTest {

	// Built and signed in afresh for each test; every helper works on the activity in front of its
	// stack.
	private AppDriver app;
	// Kept so tests can build URLs on its base address, as the image, protected-page and upload
	// code does.
	private StubServer server;

	// The server starts before the driver so that the sign-in, which launches the app and works
	// its start screens, runs against it.
	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	// containsAll ignores order and any other texts, so a screen passes when it shows at least
	// these; on failure the message lists the expected texts and the screen's own.
	private void assertShows(String... texts) {
		List<String> shown = app.texts();
		assertTrue("Expected " + Arrays.toString(texts) + " on " + app.describe(), shown.containsAll(Arrays.asList(texts)));
	}

	/** Taps the item at the position of the adapter view, as a finger on it does. */
	private void tapItem(int adapterViewId, int position) {
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible one: with row 0 first visible, position 1 is child 1.
		AdapterView<?> view = (AdapterView<?>) app.current().findViewById(adapterViewId);
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
		// Settling lets the activity the click started open before the caller waits for it.
		app.settle();
	}

	@Test
	public void listScreenFiltersItsEntriesAndOpensTheTappedOne() {
		app.tap("Overview");
		app.waitFor(ListAdlScreenActivity.class);
		assertShows("Welcome", "News Item");

		// The query goes through the search dialog and opens a results screen where only the
		// matching entry stays.
		app.search("news");
		assertShows("1 results for \"news\"", "News Item");
		assertFalse(app.texts().contains("Welcome"));
		// Show All brings every entry back.
		app.tap("Show All");
		assertShows("Welcome", "News Item");

		app.tap("Welcome");
		app.waitFor(WebActivity.class);
		assertShows("Welcome to Acme Field");
	}

	@Test
	public void gridScreenOpensTheTappedIcon() {
		app.tap("Shortcuts");
		app.waitFor(GridAdlScreenActivity.class);
		app.tap("Welcome Page");
		app.waitFor(WebActivity.class);
		assertShows("Welcome to Acme Field");
	}

	@Test
	public void carouselShowsTheSelectedItemFiltersByCategoryAndOpensIt() {
		app.tap("Highlights");
		app.waitFor(CarouselAdlScreenActivity.class);
		assertShows("All", "Team", "News", "Welcome Page");

		// Picking the News category leaves two carousel items; selection 1 is set directly, and
		// settle lets the screen show that item, Notice Board.
		app.tap("News");
		AdapterView<?> carousel = (AdapterView<?>) app.current().findViewById(ViewIds.gallery);
		assertEquals(2, carousel.getCount());
		carousel.setSelection(1);
		app.settle();
		assertShows("Notice Board");

		// The tap goes to the same position 1, so the page that opens is the notice's.
		tapItem(ViewIds.gallery, 1);
		app.waitFor(WebActivity.class);
		assertShows("The office is closed on Friday.");
	}

	@Test
	public void dynamicListShowsItsRowsAndOpensTheirTargets() {
		app.tap("Updates");
		app.waitFor(DynListActivity.class);
		assertShows("This week", "Welcome pack", "Start here", "Visit report");

		// A web target gets the user's parameters.
		app.tap("Visit report");
		app.waitFor(WebActivity.class);
		assertShows("Received GET", "form: visit", "account: acme", "app: Field", "applet: sales", "mobile: 15551234567", "device_type: android");
		app.back();

		// A screen target opens the screen of that id.
		app.tap("Welcome pack");
		app.waitFor(WebActivity.class);
		assertShows("Welcome to Acme Field");
		app.back();

		// The toolbar's first icon opens the archive list, which cannot be refreshed.
		IconGridLayout toolbar = (IconGridLayout) app.current().findViewById(ViewIds.toolbar);
		toolbar.getChildAt(0).performClick();
		app.waitFor(DynListActivity.class);
		assertShows("Archive", "Route planning", "Spring routes");
		// AppDriver.menu throws an AssertionError when no visible item has the title, so catching
		// it is how the test learns that Refresh is not offered.
		boolean refreshOffered = true;
		try {
			app.menu("Refresh");
		} catch (AssertionError notOffered) {
			refreshOffered = false;
		}
		assertFalse(refreshOffered);
	}

	@Test
	public void dynamicListSearchesLocallyAndRefreshesFromItsUrl() throws Exception {
		app.tap("Updates");
		app.waitFor(DynListActivity.class);
		// The search runs over the rows the list already holds, so only Route planning stays,
		// together with Older.
		app.search("route");
		assertShows("1 results for \"route\"", "Older", "Route planning");
		assertFalse(app.texts().contains("Welcome pack"));
		// Two backs leave the results screen and then the list, back to Home.
		app.back();
		app.back();

		// A photo uploaded meanwhile is not in the kept copy until the list is refreshed.
		uploadPhoto("Harbour", "South", "Boats at dawn");
		app.tap("Updates");
		app.search("harbour");
		assertShows("0 results for \"harbour\"");
		// Back from the results to the list, whose options menu offers Refresh; after the refresh
		// the same search finds the photo under Photos.
		app.back();
		app.menu("Refresh");
		app.search("harbour");
		assertShows("1 results for \"harbour\"", "Photos", "Harbour");
	}

	@Test
	public void tabsScreenShowsEachTabsScreen() {
		app.tap("Topics");
		// The tab host is read after waitFor so the shadow sees the tabs the screen added while it
		// was set up.
		TabHost tabs = app.waitFor(TabsAdlScreenActivity.class).getTabHost();
		ShadowTabHost shadow = shadowOf(tabs);
		assertEquals("Welcome", shadowOf(shadow.getSpecByTag("Welcome")).getIndicatorLabel());
		assertEquals("News", shadowOf(shadow.getSpecByTag("News")).getIndicatorLabel());

		// The tab host shows the tab's screen.
		app.open(shadowOf(shadow.getSpecByTag("Welcome")).getContentAsIntent());
		app.waitFor(WebActivity.class);
		assertShows("Welcome to Acme Field");
	}

	@Test
	public void slidesShowEachSlideAndOpenItsTarget() {
		app.tap("Tour");
		app.waitFor(SlidesActivity.class);
		// 1 / 2 gives the shown slide and the number of slides.
		assertShows("Meet the team", "1 / 2");
		AdapterView<?> gallery = (AdapterView<?>) app.current().findViewById(ViewIds.gallery);
		// Selecting directly and then settling lets the counter follow, giving 2 / 2.
		gallery.setSelection(1);
		app.settle();
		assertShows("2 / 2");

		// Position 0 is tapped even though the selection moved, so the first slide's target, the
		// Welcome page, opens.
		tapItem(ViewIds.gallery, 0);
		app.waitFor(WebActivity.class);
		assertShows("Welcome to Acme Field");
	}

	@Test
	public void anImageViewGivenANewImageWhileItsOldOneIsQueuedShowsTheNewOne() throws Exception {
		app.tap("Tour");
		// The slides screen is opened for its image loader and as the context of a fresh
		// ImageView.
		ImageLoader loader = app.waitFor(SlidesActivity.class).getImageLoader();
		ImageView view = new ImageView(app.current());
		loader.displayImage(view, server.baseUrl() + "/files/team-photo.png");
		// Spins while the main looper has nothing queued, so it stops once the first load's
		// delivery of the 48-pixel photo waits on the main thread.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		// The 48-pixel photo waits for the main thread while the view is given the 16-pixel thumb.
		loader.displayImage(view, server.baseUrl() + "/files/feeds/thumb.png");
		// Running the queue delivers the older photo first; the view must not end up showing width
		// 48.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getDrawable() == null || view.getDrawable().getIntrinsicWidth() != 48);
		// The thumb loads off the main thread, so this polls up to 500 times at 10 ms, about five
		// seconds, running the main queue each time.
		for (int i = 0; i < 500 && (view.getDrawable() == null || view.getDrawable().getIntrinsicWidth() != 16); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(16, view.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void webSearchShowsTheResultPageAndItsLinks() {
		app.tap("Search Site");
		app.waitFor(SearchWebActivity.class);
		// type finds the field by the label before it or by its hint, here Search.
		app.type("Search", "closed on friday");
		app.tap("Search");
		assertShows("Results for \"closed on friday\"", "Notice", "1 page");
		// tapLink follows the result link inside the page through WebEngine; back then returns to
		// the results.
		app.tapLink("Notice");
		assertShows("The office is closed on Friday.");
		app.back();
		assertShows("Results for \"closed on friday\"");
	}

	@Test
	public void webScreenFollowsLinksAndNativeCommandsAndGoesBackThroughItsHistory() {
		app.tap("Welcome");
		// Kept so that later checks can tell, by identity, which instance is in front.
		WebActivity welcome = app.waitFor(WebActivity.class);
		app.tapLink("About the team");
		assertShows("Twelve people cover the four regions.");
		app.back();
		assertShows("Welcome to Acme Field");

		// native://web opens the page in a new web screen; native://gowebhistory there has no
		// page to go back to, so it closes the screen.
		app.tapLink("Open in a new page");
		// A different instance proves that a second web screen opened, rather than the first one
		// navigating.
		assertTrue(app.waitFor(WebActivity.class) != welcome);
		assertShows("Twelve people cover the four regions.");
		app.tapLink("Go back");
		// The second screen closed, and the first one is in front again.
		assertTrue(app.current() == welcome);

		// native://close closes the web screen.
		app.tapLink("About the team");
		app.tapLink("Close");
		app.waitFor(HomeActivity.class);

		// The last back leaves the web screen.
		app.tap("Welcome");
		app.back();
		app.waitFor(HomeActivity.class);
	}

	@Test
	public void webpostScreenPostsItsParametersAndAlertScreenShowsItsPage() {
		app.tap("Visit Report");
		app.waitFor(WebActivity.class);
		// The page echoes what the server received: the form name and the screen's parameters
		// region and visits.
		assertShows("Received POST", "form: visit", "region: North", "visits: 3");
		app.back();

		// Notice is an alert screen, and it also opens as a web screen.
		app.tap("Notice");
		app.waitFor(WebActivity.class);
		assertShows("The office is closed on Friday.");
	}

	@Test
	public void protectedPageSignsInWithTheSettingsTheScreenNamesOrAsks() {
		app.tap("Reports");
		// The sign-in prompt names the host's authority and, in brackets, the realm.
		assertShows("Sign in to " + Uri.parse(server.baseUrl()).getAuthority() + " (Field Reports)");
		app.type("User name", "ann");
		app.type("Password", "fieldwork");
		app.tap("Sign In");
		assertShows("Field reports", "Signed in as ann.");
		app.back();

		// With the settings filled in, as the Settings screen keeps them, nothing is asked.
		AdlApplication.getInstance().getProfile().putString("portal-user", "ann");
		AdlApplication.getInstance().getProfile().putString("portal-password", "fieldwork");
		app.tap("Reports");
		assertShows("Field reports", "Signed in as ann.");

		// They go to the screen's own host only: the page under another name for it asks.
		String otherHost = server.baseUrl().replace("localhost", "127.0.0.1");
		// The page is loaded into the web view already shown, found in the screen's decor view,
		// and then settled.
		AppDriver.find(app.current().getWindow().getDecorView(), WebView.class).loadUrl(otherHost + "/secure/reports.html");
		app.settle();
		assertShows("Sign in to " + Uri.parse(otherHost).getAuthority() + " (Field Reports)");
	}

	@Test
	public void cameraUploadsThePictureWithItsDetailsAndOpensTheTarget() throws Exception {
		// The package manager is made to report a camera before the photo screen opens.
		shadowOf(AdlApplication.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// DeviceMedia answers for the MediaStore authority, so the output Uri of the capture
		// request can be opened for writing below.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		app.tap("Photo Upload");
		CameraActivity camera = app.waitFor(CameraActivity.class);
		// The capture request goes to another app, so the driver records it in external instead of
		// opening it; it is the last one there.
		Intent capture = app.external.get(app.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

		// The camera app writes the picture where it was asked to, and returns.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
			// Eight bytes are written, which the upload later reports as 8 bytes.
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
		}
		// RESULT_OK with no data intent: the picture is where EXTRA_OUTPUT pointed.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		app.settle();

		app.type("Name", "Harbour");
		app.type("Region", "South");
		app.type("Description", "Boats at dawn");
		app.tap("Upload");
		app.waitFor(WebActivity.class);
		assertShows("Harbour", "Album: field-photos", "Category: South", "Boats at dawn");
		// The file name is matched by its shape, IMG_, eight digits, an underscore, six digits and
		// .jpg, so the test does not fix the digits.
		assertTrue(app.texts().stream().anyMatch(t -> t.matches("IMG_\\d{8}_\\d{6}\\.jpg, image/jpeg, 8 bytes")));
	}

	@Test
	public void screenThatCannotBeOpenedShowsTheErrorScreen() {
		// Old Link points to the screen id retired-report, which cannot be opened, so the error
		// screen names that id.
		app.tap("Old Link");
		app.waitFor(ErrorActivity.class);
		assertShows("Can't find ADL screen with ID: retired-report");
	}

	@Test
	public void deepLinkOpensHomeOnItsTranslatedTarget() {
		// The link carries the account, the app and the encoded target URL, which
		// AppIntentActivity translates to the Updates dynamic list.
		app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("mobileforce://open?account=acme&app=Field&target="
				+ Uri.encode("http://acme.example/updates"))).setClass(AdlApplication.getInstance(), AppIntentActivity.class));
		app.waitFor(DynListActivity.class);
		assertShows("Welcome pack");
	}

	@Test
	public void deepLinkToAnotherAppSwitchesToIt() {
		// The app Lite differs from the signed-in Field, so the link switches the application.
		app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("mobileforce://open?account=acme&app=Lite"))
				.setClass(AdlApplication.getInstance(), AppIntentActivity.class));
		// AppDriver counts AppIntentActivity as busy while its session field is set, so settle
		// waits for the switch to finish.
		app.settle();
		// The app starts again on Lite, whose version check asks for an update.
		assertEquals("Lite", AdlApplication.getInstance().getAppName());
		assertTrue(app.texts().get(0).startsWith("A newer version of Lite is out."));
	}

	/** Uploads a photo to the camera screen's url, as another phone of the team does. */
	private void uploadPhoto(String name, String category, String description) throws Exception {
		// The body is built by hand as multipart/form-data: each part opens with -- and the
		// boundary, then headers, a blank line and the value, with every line ended by CRLF.
		String boundary = "b0undary";
		StringBuilder body = new StringBuilder();
		String[][] fields = {{"albumId", "field-photos"}, {"name", name}, {"category", category}, {"description", description}};
		for (String[] field : fields) {
			body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n");
		}
		// The file part's content is the four characters JPEG; the closing boundary has -- after
		// it.
		body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\nJPEG\r\n--" + boundary + "--\r\n");
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/camera/upload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// Reading the response code sends the request, and 200 means the server took the upload.
		assertEquals(200, c.getResponseCode());
	}
}
