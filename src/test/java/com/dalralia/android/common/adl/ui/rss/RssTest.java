package com.dalralia.android.common.adl.ui.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.binder.BinderItem;
import com.dalralia.android.common.adl.ui.binder.BinderStorage;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall screen, so the feed lists lay out every row at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class RssTest {

	private AppDriver app;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	/** A date as the feed lists show it. */
	private static String shown(long millis) {
		// Formats with the default locale and time zone as they are at the call, so it must run
		// under the same defaults as the screen. For example, in UTC with an English locale,
		// 1712048400000L gives "9:00 AM 02/04/2024 UTC".
		return new SimpleDateFormat("h:mm a dd/MM/yyyy z").format(new Date(millis));
	}

	private Intent lastExternal() {
		return app.external.get(app.external.size() - 1);
	}

	@Test
	public void feedsOfEachFormatListByCategoryWithIconsAndDates() throws Exception {
		Locale locale = Locale.getDefault();
		// Locale.setDefault affects the whole process. The finally block restores the old locale
		// so later tests keep it even if an assertion fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			app.tap("News");
			app.waitFor(RssFeedListActivity.class);
			// items without a category first, then each category under its header
			List<String> rows = app.texts();
			List<String> titles = List.of("Sales Kick-off", "Company", "Spring Launch Event", "Products",
					"Router X Product Sheet", "Partner Pricing");
			rows.retainAll(titles);
			assertEquals(titles, rows);
			assertTrue(app.texts().containsAll(List.of("The agenda for the sales kick-off in May.", "Marketing",
					shown(1712048400000L))));
			ListView list = (ListView) app.current().findViewById(android.R.id.list);
			ImageView icon = (ImageView) list.getChildAt(2).findViewById(ViewIds.image);
			// Waits at most 50 × 100 ms = 5 s. Each settle runs what the loader's threads posted
			// to the main thread.
			for (int i = 0; i < 50 && icon.getDrawable() == null; i++) {
				Thread.sleep(100); // the image loader's threads fetch the icon
				app.settle();
			}
			assertNotNull(icon.getDrawable());
		} finally {
			Locale.setDefault(locale);
		}
		app.back();

		app.tap("Video Feed");
		assertTrue(app.texts().containsAll(List.of("Customers", "Customer Story: Northwind", "Training",
				"Router Installation", "Training Team", shown(1712736000000L))));
		app.back();

		app.tap("Podcasts");
		assertTrue(app.texts().containsAll(List.of("Episode 12: Field Tips", "Tips from the field team.", "Ann Smith",
				"Episode 11: Service Calls", shown(1709546400000L))));
		assertFalse(app.texts().contains("Episode 13 (draft)"));
	}

	@Test
	public void offlineTheCachedCopyShows() {
		app.tap("News");
		// The first visit fills the cache that the offline visit reads.
		app.back();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		app.tap("News");
		assertTrue(app.texts().contains("Spring Launch Event"));
		assertEquals("No network. Loading the cached content.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchNarrowsTheItemsAndShowAllReloadsThem() {
		app.tap("News");
		// the search dialog hands the query back with the data the screen gave it
		app.open(new Intent(Intent.ACTION_SEARCH).setClass(app.current(), RssFeedListActivity.class)
				.putExtra(SearchManager.QUERY, "datasheet").putExtra(SearchManager.APP_DATA, app.current().getIntent().getExtras()));
		app.settle();
		assertTrue(app.texts().containsAll(List.of("1 results for \"datasheet\"", "Router X Product Sheet")));
		assertFalse(app.texts().contains("Spring Launch Event"));

		app.tap("Show All");
		assertTrue(app.texts().containsAll(List.of("Spring Launch Event", "Router X Product Sheet")));
		assertFalse(app.texts().contains("1 results for \"datasheet\""));
	}

	@Test
	public void anItemOpensWithItsLinkDownloadsSharesAndGoesToTheBinder() throws Exception {
		app.tap("News");
		// Tapping an item offers a menu of actions. Info opens the item view.
		app.tap("Spring Launch Event");
		app.tap("Info");
		app.waitFor(ViewRssFeedItemActivity.class);
		assertTrue(app.texts().containsAll(List.of("Spring Launch Event", "Marketing", shown(1712048400000L))));
		app.tap("View");
		assertTrue(app.waitFor(WebActivity.class).getIntent().getStringExtra("url").endsWith("/web/spring-launch.html"));
		app.back();
		// Two backs: out of the web page, then out of the item view.
		app.back();

		app.tap("Spring Launch Event");
		app.tap("Share via Email");
		Intent mail = lastExternal().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Spring Launch Event", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("/web/spring-launch.html"));

		app.tap("Spring Launch Event");
		app.tap("Share via Facebook");
		assertTrue(app.waitFor(WebActivity.class).getIntent().getStringExtra("url").startsWith(
				"http://m.facebook.com/sharer.php?u=http%3A%2F%2Flocalhost%3A"));
		app.back();
		app.tap("Spring Launch Event");
		app.tap("Share via Twitter");
		assertTrue(app.waitFor(WebActivity.class).getIntent().getStringExtra("url").startsWith(
				"https://twitter.com/intent/tweet?text=Spring+Launch+Event&url=http%3A%2F%2Flocalhost%3A"));
		app.back();

		app.tap("Spring Launch Event");
		app.tap("Add to Binder");
		assertEquals("Successfully Added", ShadowToast.getTextOfLatestToast());
		// The newest binder entry is the last in the list.
		BinderItem item = BinderStorage.getItems().get(BinderStorage.getItems().size() - 1);
		assertEquals("Spring Launch Event", item.getTitle());
		assertTrue(item.getLink().endsWith("/web/spring-launch.html"));

		app.tap("Router X Product Sheet");
		app.tap("Download and View");
		// the download screen fetches the file
		assertTrue(app.downloads.fetched.get(app.downloads.fetched.size() - 1).endsWith("/files/feeds/router-x.pdf"));
	}

	@Test
	public void itemsFollowTheUsersAclAndSecureOnesTheLicence() {
		app.tap("News");
		assertTrue(app.texts().contains("Sales Kick-off"));
		// Board Minutes is outside the user's ACL, so it is not listed.
		assertFalse(app.texts().contains("Board Minutes"));

		// a secure document offers no sharing
		app.tap("Partner Pricing");
		assertTrue(app.texts().contains("Add to Binder"));
		assertFalse(app.texts().contains("Share via Email"));
		app.tap("Info");
		app.back();
		app.back();

		app.tap("Video Feed");
		// The licence is dropped only after the feed has loaded. It is checked when Play is
		// tapped.
		AdlApplication.getInstance().setLicensed(false);
		app.tap("Customer Story: Northwind");
		app.tap("Play");
		assertEquals("This feature is not available with the demo license.", ShadowToast.getTextOfLatestToast());
		// A blocked play launches nothing outside the app.
		assertTrue(app.external.isEmpty());

		// an item open to all plays without a licence
		app.tap("Router Installation");
		app.tap("Play");
		assertEquals(Intent.ACTION_VIEW, lastExternal().getAction());
		assertTrue(lastExternal().getDataString().endsWith("/files/feeds/installation.mp4"));
	}

	@Test
	public void anEmptyFeedSaysSo() {
		app.tap("Events");
		app.waitFor(RssFeedListActivity.class);
		assertTrue(app.texts().contains("There are no items in this feed."));
	}
}
