package com.dalralia.android.common.adl.ui.drupal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.binder.BinderItem;
import com.dalralia.android.common.adl.ui.binder.BinderStorage;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts the server and signs in before opening the Library.
 */
@RunWith(RobolectricTestRunner.class)
public class DrupalTest {

	private AppDriver app;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	private DrupalNodeListActivity openBrochures() {
		app.tap("Library");
		app.tap("Brochures");
		return app.waitFor(DrupalNodeListActivity.class);
	}

	/** The node rows shown, in order (titles only). */
	private List<String> rows() {
		List<String> texts = app.texts();
		// retainAll keeps screen order and drops every other text. Only these three titles are
		// ever seen, so a new title must be added here.
		texts.retainAll(List.of("Price List 2024", "Accessories Catalog", "Field Service Brochure"));
		return texts;
	}

	private void sortBy(int position) {
		((Spinner) app.current().findViewById(ViewIds.sortBy)).setSelection(position);
		app.settle();
	}

	@Test
	public void contentTypesShowAsAGridAndASingleTypeOpensItsListStraight() {
		app.tap("Library");
		app.waitFor(DrupalActivity.class);
		assertTrue(app.texts().containsAll(List.of("Brochures", "Videos")));

		app.tap("Videos");
		// The list is titled with the content type's name.
		assertEquals("Videos", app.waitFor(DrupalNodeListActivity.class).getTitle());
		assertTrue(app.texts().contains("Installation Video"));
		assertFalse(app.texts().contains("Accessories Catalog"));

		app.back();
		app.back();
		// Reached from Home, a single type opens its list straight, without the grid.
		app.tap("Video Library");
		app.waitFor(DrupalNodeListActivity.class);
		assertTrue(app.texts().contains("Installation Video"));
		app.back();
		app.waitFor(HomeActivity.class);
	}

	@Test
	public void nodesSortBySpinnerSearchAndOpenTheirInfo() {
		openBrochures();
		// The default order matches no spinner position, so position 0 is not the default.
		assertEquals(List.of("Price List 2024", "Accessories Catalog"), rows());
		sortBy(0);
		assertEquals(List.of("Accessories Catalog", "Field Service Brochure"), rows());
		sortBy(1);
		assertEquals(List.of("Accessories Catalog", "Field Service Brochure"), rows());
		sortBy(2);
		assertEquals(List.of("Field Service Brochure", "Accessories Catalog"), rows());

		// the search dialog hands the query back with the data the screen gave it
		app.open(new Intent(Intent.ACTION_SEARCH).setClass(app.current(), DrupalNodeListActivity.class)
				.putExtra(SearchManager.QUERY, "spare").putExtra(SearchManager.APP_DATA, app.current().getIntent().getExtras()));
		// The extras go back under APP_DATA, as the system search dialog returns them.
		app.settle();
		assertTrue(app.texts().contains("1 results for \"spare\""));
		assertEquals(List.of("Accessories Catalog"), rows());
		app.tap("Show All");
		// Show All returns to the default order, not to the last spinner choice.
		assertEquals(List.of("Price List 2024", "Accessories Catalog"), rows());

		app.tap("Accessories Catalog");
		app.tap("Info");
		app.waitFor(ViewDrupalNodeActivity.class);
		assertTrue(app.texts().containsAll(List.of("Accessories Catalog", "Mounts, cables and spare parts.",
				"Published: Feb 5, 2024, 12:00 AM", "(1 rating) 25 views")));
	}

	@Test
	public void ratingIsStoredOnceAndViewingCountsAPageView() {
		openBrochures();
		app.tap("Accessories Catalog");
		app.tap("Rate");
		((RatingBar) app.window().findViewById(ViewIds.ratingBar)).setRating(4.5f);
		app.tap("Submit");
		// This is the same catalog as in the info test, so the count rises from 1 to 2.
		assertEquals("Your rating has been accepted.", ShadowToast.getTextOfLatestToast());
		assertTrue(app.texts().contains("(2 ratings) 25 views"));

		app.tap("Accessories Catalog");
		app.tap("Rate");
		// A second rating is refused with a toast.
		assertEquals("You have already posted a rating for this content", ShadowToast.getTextOfLatestToast());

		// the list read again from the server shows the stored vote (40 and 90: 65, shown as 3.3 stars)
		shadowOf(app.current()).clickMenuItem(ViewIds.menu_refresh);
		app.settle();
		app.tap("Accessories Catalog");
		app.tap("Info");
		// The 0.01 tolerance pins the shown value to 3.3.
		assertEquals(3.3f, ((RatingBar) app.current().findViewById(ViewIds.ratingBar)).getRating(), 0.01f);
		assertTrue(app.texts().contains("(2 ratings) 25 views"));

		app.back();
		app.back();
		app.back();
		app.tap("Video Library");
		app.tap("Installation Video");
		app.tap("View");
		Intent viewer = app.external.get(app.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// View hands the file URL to an outside app instead of downloading it.
		assertTrue(viewer.getDataString().endsWith("/files/drupal/installation.mp4"));
		shadowOf(app.current()).clickMenuItem(ViewIds.menu_refresh);
		app.settle();
		// The refreshed list shows the view that View counted.
		assertTrue(app.texts().contains("(1 rating) 41 views"));
	}

	@Test
	public void nodeDownloadsSharesTakesFeedbackAndGoesToTheBinder() throws Exception {
		openBrochures();
		app.tap("Accessories Catalog");
		app.tap("Share via Email");
		// Sharing goes out through a chooser, and the mail intent is its EXTRA_INTENT.
		Intent mail = app.external.get(app.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Accessories Catalog", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("/files/drupal/accessories.pdf"));

		// a secure document is not shared
		app.tap("Price List 2024");
		// The secure document's menu has no share entry.
		assertFalse(app.texts().contains("Share via Email"));
		app.tap("Feedback");
		// The title is form-encoded, with spaces as "+". The phone is passed and the email is
		// empty for this user.
		assertTrue(app.waitFor(WebActivity.class).getIntent().getStringExtra("url")
				.endsWith("/web/feedback.html?info=Price+List+2024&email=&phone=15551234567"));
		app.back();

		app.tap("Accessories Catalog");
		app.tap("Add to Binder");
		assertEquals("Successfully Added", ShadowToast.getTextOfLatestToast());
		// The new item is appended at the end.
		BinderItem item = BinderStorage.getItems().get(BinderStorage.getItems().size() - 1);
		assertEquals("Accessories Catalog", item.getTitle());
		assertTrue(item.getLink().endsWith("/files/drupal/accessories.pdf"));

		app.tap("Accessories Catalog");
		app.tap("Download and View");
		// the download screen fetches the file
		assertTrue(app.downloads.fetched.get(app.downloads.fetched.size() - 1).endsWith("/files/drupal/accessories.pdf"));
	}

	@Test
	public void nodeActionsWaitForTheLicence() {
		openBrochures();
		// Set after the list has loaded, so only the node actions meet the missing licence.
		AdlApplication.getInstance().setLicensed(false);
		int binderSize = BinderStorage.getItems().size();
		app.tap("Accessories Catalog");
		app.tap("Add to Binder");
		assertEquals("This feature is not available with the demo license.", ShadowToast.getTextOfLatestToast());
		// The refused add stores nothing.
		assertEquals(binderSize, BinderStorage.getItems().size());
		app.tap("Accessories Catalog");
		app.tap("Rate");
		// Without a licence, the rating dialog offers no Submit.
		assertFalse(app.texts().contains("Submit"));
	}

	@Test
	public void aCallTheSiteRefusesShowsItsFault() {
		// A wrong key makes the site answer 401, and the list shows that status with the site's
		// message.
		AdlApplication.getInstance().getConfigProvider().putParam("drupalapikey", "not-the-site-key");
		openBrochures();
		assertTrue(app.texts().contains("401: Invalid API key."));
	}
}
