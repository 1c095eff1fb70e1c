package com.dalralia.android.common.adl.ui.domainscreen.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.StringResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.download.DownloadTextActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The collaboration screens "Team Space" and "Search Team Space" of the sample app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp") // a tall screen, so that every row of a list is laid out
public class CollabTest {

	private AppDriver app;

	@Before
	public void startServer() throws Exception {
		// Only the server's start matters here; its URL is not needed.
		StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	@After
	public void endProcess() {
		// the next test's app is a new process: no sync screen watching, no syncers yet
		if (app.current() instanceof CollabSyncActivity) {
			app.back();
		}
		// The registry is a singleton that outlives a test, so syncers a test leaves running would
		// reach into the next one.
		CollabSyncRegistry.getInstance().abortAll();
	}

	/** The texts of the list row that shows the given text. */
	private List<String> row(String text) {
		// Only rows laid out as children are seen, which is why the screen is configured tall.
		ListView list = app.current().findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<>();
			collect(list.getChildAt(i), texts);
			if (texts.contains(text)) {
				return texts;
			}
		}
		// The failure message carries the whole screen's description.
		throw new AssertionError("No row \"" + text + "\" on " + app.describe());
	}

	private static void collect(View view, List<String> texts) {
		// Only the TextView's own visibility is checked, so hidden labels are left out.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** The titles of the rows, in order. */
	private List<String> titles() {
		ListView list = app.current().findViewById(android.R.id.list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every row must have a title view, or this throws.
			titles.add(((TextView) list.getChildAt(i).findViewById(ViewIds.title)).getText().toString());
		}
		return titles;
	}

	/** Whether the row shows the pin among its icons. */
	private boolean pinned(String title) {
		// The icons are glyph strings inside the row's texts, so the joined texts are searched for
		// the pin glyph.
		return String.join(" ", row(title)).contains(app.current().getString(StringResourceIds.fa_thumb_tack));
	}

	/** Whether the row shows the icon of a downloaded file. */
	private boolean downloaded(String title) {
		return String.join(" ", row(title)).contains(app.current().getString(StringResourceIds.fa_download));
	}

	private void menu(int id) {
		// The item comes from the menu the activity built, so the menu must exist before this is
		// called.
		app.current().onOptionsItemSelected(shadowOf(app.current()).getOptionsMenu().findItem(id));
		app.settle();
	}

	/** Pins the Sales folder of Team Space and opens the sync screen from the list's menu. */
	private void openSyncWithSalesPinned() {
		app.tap("Team Space");
		app.longTap("Sales");
		app.tap("Pin");
		menu(ViewIds.menu_download);
		app.waitFor(CollabSyncActivity.class);
	}

	/** Taps the positive button of the dialog shown, without running the platform's downloads. */
	private void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the main looper runs, so the downloads wait until settle is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app run, with or without the platform's downloads, until the screen shows the text n times. */
	private void waitForText(String text, int n, boolean downloading) throws InterruptedException {
		// After 20 s the loop gives up, and the assert below reports the screen as it was.
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline && Collections.frequency(app.texts(), text) < n) {
			if (downloading) {
				app.settle();
			} else {
				// The clock advances in 100 ms steps, letting timers fire while the downloads stay
				// pending.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			// The pause lets background threads make progress between checks.
			Thread.sleep(20);
		}
		assertEquals(app.describe(), n, Collections.frequency(app.texts(), text));
	}

	/** Opens the list's search box, as its icon does, and searches for the query. */
	private void searchList(String query) {
		shadowOf(app.current()).getOptionsMenu().findItem(ViewIds.menu_search).expandActionView();
		((CollabListActivity) app.current()).searchView.setQuery(query, true);
		app.settle();
	}

	/** Presses the device's back key (not only onBackPressed). */
	private void pressBackKey() {
		// Back is handled on key up, so both the down and the up events are sent.
		app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Together with the down event, this makes a full press of the back key.
		app.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		app.settle();
	}

	@Test
	public void browsesFoldersAndSortsThem() {
		app.tap("Team Space");
		app.waitFor(CollabListActivity.class);
		// folders first, then by name
		assertEquals(Arrays.asList("Marketing", "Sales", "Meeting Notes", "Onboarding Guide", "Welcome to the team space"), titles());
		// Row summaries: "date - size" for a document, and "(ratings) views" and "comments"
		// counts.
		assertTrue(row("Onboarding Guide").containsAll(Arrays.asList("Apr 1, 2024 - 302 B", "(1 rating) 7 views", "1 comments")));
		assertTrue(row("Welcome to the team space").contains("Mar 1, 2024 - jdoe"));

		((Spinner) app.current().findViewById(ViewIds.sortBy)).setSelection(1);
		app.settle();
		// Sorting by date puts "Sales" before "Marketing", while the documents keep their order.
		assertEquals("By Date", ((Spinner) app.current().findViewById(ViewIds.sortBy)).getSelectedItem().toString());
		assertEquals(Arrays.asList("Sales", "Marketing", "Meeting Notes", "Onboarding Guide", "Welcome to the team space"), titles());

		app.tap("Sales");
		assertEquals("Sales", app.current().getTitle());
		assertEquals(Arrays.asList("Archive", "Price List 2024"), titles());
		app.tap("Archive");
		assertEquals(Arrays.asList("Price List 2023"), titles());
	}

	@Test
	public void searchWalksTheFoldersListedSoFar() {
		app.tap("Team Space");
		app.tap("Sales");
		app.back();
		searchList("price");
		// the Archive folder was never listed, so its price list is not found
		assertEquals(Arrays.asList("Price List 2024"), titles());
		// A search switches the sort to relevance.
		assertEquals("By Relevance", ((Spinner) app.current().findViewById(ViewIds.sortBy)).getSelectedItem().toString());

		app.back();
		// Back ends the search, and all 5 rows return.
		assertEquals(5, titles().size());
		app.tap("Sales");
		app.tap("Archive");
		app.back();
		app.back();
		searchList("price list");
		// Once Archive has been listed, its price list is found too, sorted by relevance.
		assertEquals(Arrays.asList("Price List 2023", "Price List 2024"), titles());
	}

	@Test
	public void searchesTheServerAndShowsItsError() {
		app.tap("Search Team Space");
		CollabSearchActivity search = app.waitFor(CollabSearchActivity.class);
		search.searchView.setQuery("price list", true);
		app.settle();
		// The server search also returns the folders that match.
		assertEquals(Arrays.asList("Archive", "Sales", "Price List 2023", "Price List 2024"), titles());
		app.tap("Price List 2023");
		assertTrue(app.texts().containsAll(Arrays.asList("Price List 2023", "price-list-2023.txt", "Bob Jones")));
		app.back();

		search.searchView.setQuery("pr", true);
		app.settle();
		assertTrue(app.texts().contains("Search terms need at least 3 letters."));
		// On an error the results area is hidden.
		assertEquals(View.GONE, search.findViewById(ViewIds.content).getVisibility());
	}

	@Test
	public void showsADocumentADiscussionAndACommentWithTheirDetails() {
		app.tap("Team Space");
		app.tap("Onboarding Guide");
		CollabViewContentActivity view = app.waitFor(CollabViewContentActivity.class);
		List<String> texts = app.texts();
		// both attachments, each in its own row
		assertTrue(texts.containsAll(Arrays.asList("checklist.txt", "94 B", "logo.png", "208 B")));
		assertTrue(texts.containsAll(Arrays.asList("Jane Doe", "jdoe", "jane@acme.example", "15550001111")));
		assertTrue(texts.containsAll(Arrays.asList("Mar 5, 2024, 12:00 PM", "Apr 1, 2024, 3:00 PM", "(1 rating) 7 views", "Comments (1)")));
		// A single rating of 5 shows as 5 stars.
		assertEquals(5f, ((RatingBar) view.findViewById(ViewIds.ratingBar)).getRating(), 0f);
		// an image attachment shows the type icon the app keeps among its assets (png.png)
		ImageView icon = (ImageView) ((ViewGroup) view.findViewById(ViewIds.attachmentsInner)).getChildAt(1).findViewById(ViewIds.image);
		// 32 is the width of the bundled type icon in pixels.
		assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertTrue(shadowOf((WebView) view.findViewById(ViewIds.body)).getLastLoadDataWithBaseURL().data
				.contains("Start with the checklist, then the logo rules."));
		// turned, the screen shows the item it kept
		view.recreate();
		app.settle();
		assertTrue(app.texts().containsAll(Arrays.asList("Onboarding Guide", "checklist.txt", "logo.png", "Jane Doe")));
		app.back();

		app.tap("Meeting Notes");
		view = app.waitFor(CollabViewContentActivity.class);
		// A document without attachments has no Attachments section at all.
		assertFalse(app.texts().contains("Attachments"));
		assertTrue(shadowOf((WebView) view.findViewById(ViewIds.body)).getLastLoadDataWithBaseURL().data.contains("Next meeting on Friday."));
		app.back();

		app.tap("Welcome to the team space");
		view = app.waitFor(CollabViewContentActivity.class);
		assertTrue(shadowOf((WebView) view.findViewById(ViewIds.body)).getLastLoadDataWithBaseURL().data
				.contains("<p>Hello everyone, <b>welcome</b> to our team space!</p>"));
		assertTrue(app.texts().containsAll(Arrays.asList("(3 ratings) 40 views", "Comments (2)")));
		app.tap("Comments (2)");
		app.tap("Glad to be here.");
		assertTrue(app.texts().containsAll(Arrays.asList("Bob Jones", "Reply")));
		// A tapped comment opens by itself, not the document's comment list.
		assertFalse(app.texts().contains("Comments (1)"));
	}

	@Test
	public void listsCommentsWithTheirRepliesAndFiltersThem() {
		app.tap("Team Space");
		app.tap("Welcome to the team space");
		app.tap("Comments (2)");
		CollabViewCommentsActivity comments = app.waitFor(CollabViewCommentsActivity.class);
		// newest first, each reply under its comment
		List<String> texts = app.texts();
		// Each comment spans three texts; the third is not checked.
		assertEquals(Arrays.asList("Where are the price lists?", "cwu", "Glad to be here.", "bjones", "Welcome, Bob!", "jdoe"),
				Arrays.asList(texts.get(0), texts.get(1), texts.get(3), texts.get(4), texts.get(6), texts.get(7)));

		comments.searchView.setQuery("bob", true);
		app.settle();
		// "bob" matches the body of only the reply, so the filtered list has one row.
		assertEquals(1, ((ListView) comments.findViewById(android.R.id.list)).getChildCount());
		assertTrue(app.texts().containsAll(Arrays.asList("Comments containing \"bob\"", "Welcome, Bob!")));
		app.tap("Show All");
		// Show All brings back both comments and the reply: 3 rows.
		assertEquals(3, ((ListView) comments.findViewById(android.R.id.list)).getChildCount());
	}

	@Test
	public void commentsOnADocumentAndRepliesToAComment() {
		app.tap("Team Space");
		app.tap("Onboarding Guide");
		app.tap("Comments (1)");
		app.tap("Add Comment");
		app.waitFor(CollabAddCommentActivity.class);
		app.tap("Submit");
		// An empty Body blocks the submit.
		assertTrue(app.texts().contains("Please correct the errors below"));
		app.type("Body", "Where is the logo?");
		app.tap("Submit");
		app.waitFor(CollabViewCommentsActivity.class);
		// The new comment's author is the signed-in user.
		assertTrue(app.texts().containsAll(Arrays.asList("Where is the logo?", "ann")));

		app.tap("The checklist helped a lot.");
		app.tap("Reply");
		app.type("Body", "Glad it did.");
		app.tap("Submit");
		app.back();
		List<String> texts = app.texts();
		// The reply sits right under its comment, three texts on.
		assertEquals(texts.indexOf("The checklist helped a lot.") + 3, texts.indexOf("Glad it did."));

		// the back key, as the back button, tells the list that the document changed
		app.back();
		assertTrue(app.texts().contains("Comments (2)"));
		pressBackKey();
		app.waitFor(CollabListActivity.class);
		// The list row's count shows the new reply too.
		assertTrue(row("Onboarding Guide").contains("2 comments"));
	}

	@Test
	public void addsADiscussionAndADocumentWithAFile() throws Exception {
		app.tap("Team Space");
		app.tap("Add Discussion");
		app.waitFor(CollabAddDiscussionActivity.class);
		app.type("Title", "Road trip");
		app.type("Body", "Who joins the road trip?");
		app.tap("Submit");
		app.waitFor(CollabListActivity.class);
		// The second text of a row is its summary, ending with the author.
		assertTrue(row("Road trip").get(1).endsWith(" - ann"));

		app.tap("Add Document");
		app.waitFor(CollabAddDocumentActivity.class);
		app.type("Title", "Visit Plan");
		app.tap("Choose File");
		// the document picker answers with the file the user picks
		Uri picked = Uri.parse("content://com.example.documents/document/visit-plan.txt");
		// The stream is registered before the result arrives, so the app can read the picked file.
		shadowOf(app.current().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream("Monday: North\nTuesday: South\n".getBytes("UTF-8")));
		// The last intent sent out is the chooser, which wraps GET_CONTENT.
		Intent chooser = app.external.get(app.external.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(app.current()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		app.tap("Submit");
		app.waitFor(CollabListActivity.class);
		// 29 B: 14 bytes for "Monday: North\n" plus 15 for "Tuesday: South\n".
		assertTrue(row("Visit Plan").get(1).endsWith(" - 29 B"));

		app.tap("Visit Plan");
		app.tap("visit-plan.txt");
		app.tap("View");
		String url = app.waitFor(WebActivity.class).getIntent().getStringExtra("url");
		// The viewer's URL serves the uploaded bytes unchanged.
		assertEquals("Monday: North\nTuesday: South\n", new String(HttpUtil.getBytes(url, null), "UTF-8"));
	}

	@Test
	public void attachmentMenuSharesAndAddsToTheBinder() {
		app.tap("Team Space");
		app.tap("Sales");
		app.tap("Price List 2024");
		app.tap("price-list-2024.txt");
		assertTrue(app.texts().containsAll(Arrays.asList("View", "Download and View", "Pin", "Share via E-mail", "Add to Binder")));
		app.tap("Share via E-mail");
		// The mail intent is wrapped in a chooser.
		Intent mail = app.external.get(app.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getExtras().toString().contains("https://share.acme.example/price-list-2024"));

		app.tap("price-list-2024.txt");
		app.tap("Add to Binder");
		assertEquals("Successfully Added", ShadowToast.getTextOfLatestToast());
		app.back();
		app.back();
		app.back();
		app.tap("My Binder");
		assertTrue(app.texts().contains("Price List 2024"));
	}

	@Test
	public void pinsFoldersAndItems() {
		app.tap("Team Space");
		app.longTap("Sales");
		app.tap("Pin");
		assertTrue(pinned("Sales"));
		assertFalse(pinned("Marketing"));
		app.tap("Sales");
		// what a pinned folder holds is marked as pinned with it
		assertTrue(pinned("Price List 2024"));
		app.back();
		app.longTap("Sales");
		app.tap("Unpin");
		assertFalse(pinned("Sales"));

		app.longTap("Onboarding Guide");
		app.tap("Pin");
		assertTrue(pinned("Onboarding Guide"));
		app.tap("Onboarding Guide");
		app.tap("checklist.txt");
		// An attachment of a pinned document offers Unpin.
		assertTrue(app.texts().contains("Unpin"));
	}

	@Test
	public void downloadsAnAttachmentViewsItAndDeletesTheCopy() {
		app.tap("Team Space");
		app.tap("Sales");
		app.tap("Price List 2024");
		app.tap("price-list-2024.txt");
		app.tap("Download and View");
		app.waitFor(DownloadTextActivity.class);
		assertTrue(app.texts().containsAll(Arrays.asList("Price list 2024", "North: 120")));
		app.back();
		app.tap("price-list-2024.txt");
		assertTrue(app.texts().containsAll(Arrays.asList("View Downloaded Copy", "Delete Downloaded Copy")));
		assertFalse(app.texts().contains("Download and View"));
		app.tap("View Downloaded Copy");
		app.waitFor(DownloadTextActivity.class);
		assertTrue(app.texts().contains("North: 120"));
		// Viewing the downloaded copy does not fetch the file again.
		assertEquals(1, app.downloads.fetched.size());
		app.back();
		app.tap("price-list-2024.txt");
		app.tap("Delete Downloaded Copy");
		app.tap("price-list-2024.txt");
		assertTrue(app.texts().containsAll(Arrays.asList("View", "Download and View")));
		assertFalse(app.texts().contains("Delete Downloaded Copy"));
	}

	@Test
	public void syncsThePinnedFolderInTheForeground() throws Exception {
		openSyncWithSalesPinned();
		app.tap("Sync");
		assertTrue(app.texts().contains("Download the files for offline use now?  This may take some time."));
		confirm();
		// settle runs the platform's downloads, so both files can complete.
		waitForText("2 of 2 downloads completed.", 1, true);
		// only what the pinned folder holds, its subfolders included
		assertTrue(app.texts().containsAll(Arrays.asList("Finished", "price-list-2024.txt", "price-list-2023.txt")));
		// Each file is reported with its size, once per file.
		assertEquals(2, Collections.frequency(app.texts(), "58 B - Complete"));
		app.back();
		app.waitFor(CollabListActivity.class);
		app.tap("Sales");
		assertTrue(downloaded("Price List 2024"));
		app.tap("Archive");
		assertTrue(downloaded("Price List 2023"));
	}

	@Test
	public void abortsASync() throws Exception {
		openSyncWithSalesPinned();
		app.tap("Sync");
		confirm();
		// the downloads are slower than the user here
		waitForText("58 B - Pending", 2, false);
		// Nothing has completed yet when the abort is confirmed.
		assertTrue(app.texts().containsAll(Arrays.asList("Downloading", "0 of 2 downloads completed so far.")));
		app.current().findViewById(ViewIds.abortButton).performClick();
		assertTrue(app.texts().contains("Stop the sync and cancel the downloads in progress?"));
		confirm();
		// Aborted downloads count as completed, each as a failure.
		waitForText("2 of 2 downloads completed with 2 failures.", 1, true);
		assertTrue(app.texts().containsAll(Arrays.asList("Finished", "Aborted.")));
		assertEquals(2, Collections.frequency(app.texts(), "Failed: Aborted"));
		app.back();
		app.tap("Sales");
		// An aborted download leaves no copy behind.
		assertFalse(downloaded("Price List 2024"));
	}

	@Test
	public void syncsThePinnedFolderInTheBackground() {
		app.tap("Team Space");
		app.longTap("Sales");
		app.tap("Pin");
		// the alarm the app set at its start goes off, and its service runs the background tasks
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.current().getSystemService(Context.ALARM_SERVICE));
		// The alarm goes off first; runServices then runs the work it started.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		app.settle();
		app.runServices();
		app.tap("Sales");
		assertTrue(downloaded("Price List 2024"));
		// Folders show no download mark, even inside a synced folder.
		assertFalse(downloaded("Archive"));
		app.back();
		menu(ViewIds.menu_download);
		// The sync screen reports the run made in the background.
		assertTrue(app.texts().containsAll(Arrays.asList("Finished", "2 of 2 downloads completed.")));
	}
}
