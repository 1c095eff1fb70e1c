package com.dalralia.android.common.adl.ui.datatable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.input.ExternalPickListActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.DataTableService;
import com.dalralia.stub.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The data-table jobs: list, view, create, update, delete, search and pick-list lookup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DataTableTest {

	private AppDriver app;
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// The stub server is up before the driver signs in, so the sign-in and every later request
		// reach it.
		server = StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	private DataTableListActivity openAccounts() {
		app.tap("Accounts");
		return app.waitFor(DataTableListActivity.class);
	}

	private void assertShows(String... texts) {
		assertTrue(app.describe(), app.texts().containsAll(Arrays.asList(texts)));
	}

	private void assertHides(String text) {
		assertFalse(app.describe(), app.texts().contains(text));
	}

	@Test
	public void listShowsRowsFilteredAndSearchedLocally() {
		DataTableListActivity list = openAccounts();
		assertShows("All Accounts", "Acme Ltd", "Leeds", "Birch Supplies", "Prospect", "Cobalt Works", "Create");

		((Spinner) list.findViewById(ViewIds.filter)).setSelection(1);
		app.settle();
		assertShows("Active", "Acme Ltd", "Cobalt Works");
		assertHides("Birch Supplies");

		// The search box takes a query only once it is expanded; passing false filters as typed
		// without submitting.
		list.searchView.setIconified(false);
		list.searchView.setQuery("cob", false);
		app.settle();
		// "cob" matches "Cobalt Works" regardless of case but not "Acme Ltd", so the search runs
		// on the rows already loaded.
		assertShows("Cobalt Works");
		assertHides("Acme Ltd");
		// Back closes the search, and the rows of the "Active" filter come back without it.
		app.back();
		assertShows("Acme Ltd", "Cobalt Works");
	}

	@Test
	public void refreshAfterTheSessionTimedOutLogsInAgainAndShowsNewRows() throws Exception {
		DataTableListActivity list = openAccounts();
		// Sessions expire before the other client logs in, so that client gets a new session while
		// the app's session stays stale.
		DataTableService.expireSessions();
		addAccountElsewhere("Elm Traders");
		// The refresh must log in again and reload, or "Elm Traders" would not show.
		shadowOf(list).clickMenuItem(ViewIds.menu_refresh);
		app.settle();
		assertShows("Acme Ltd", "Elm Traders");
	}

	@Test
	public void viewShowsTheRowAndItsTableRefOpensTheRelatedList() {
		openAccounts();
		app.tap("Acme Ltd");
		app.waitFor(DataTableViewActivity.class);
		assertEquals("Acme Ltd", app.current().getTitle());
		assertShows("Leeds", "Active", "0113 496 0000", "Update", "Delete");

		// The table ref opens only the contacts of this account, so "Evan Moss" stays hidden.
		app.tap("Contacts");
		app.waitFor(DataTableListActivity.class);
		assertShows("Dora Lane", "Fay Cole");
		assertHides("Evan Moss");
	}

	@Test
	public void createAndUpdateAreSavedAndListed() {
		openAccounts();
		app.tap("Create");
		app.waitFor(DataTableUpdateActivity.class);
		app.type("Name", "Delta Farms");
		app.type("City", "Selby");
		app.tap("Save");
		app.waitFor(DataTableListActivity.class);
		assertShows("Acme Ltd", "Delta Farms", "Selby");

		app.tap("Acme Ltd");
		app.tap("Update");
		app.waitFor(DataTableUpdateActivity.class);
		// The update form still follows the table ref, and back returns to the form rather than
		// the view.
		app.tap("Contacts");
		app.waitFor(DataTableListActivity.class);
		assertShows("Dora Lane", "Fay Cole");
		app.back();
		app.waitFor(DataTableUpdateActivity.class);
		app.type("City", "Bradford");
		app.tap("Save");
		app.waitFor(DataTableListActivity.class);
		assertShows("Bradford");
		// The updated city replaces the old one in the list.
		assertHides("Leeds");
	}

	@Test
	public void requiredFieldLeftEmptyBlocksTheSave() {
		openAccounts();
		app.tap("Create");
		app.tap("Save");
		// An empty required Name keeps the form open with its errors.
		app.waitFor(DataTableUpdateActivity.class);
		assertShows("Please correct the errors below", "You must specify a value");
		app.tap("Cancel");
		app.waitFor(DataTableListActivity.class);
		// Cancel leaves the three starting accounts, so nothing was saved.
		assertEquals(3, ((DataTableListActivity) app.current()).adapter.getCount());
	}

	@Test
	public void serverErrorShowsItsReason() {
		openAccounts();
		app.tap("Acme Ltd");
		app.tap("Update");
		// The name is already used by another row, so the server rejects the save and its reason
		// is shown as "code: message".
		app.type("Name", "Birch Supplies");
		app.tap("Save");
		app.waitFor(DataTableUpdateActivity.class);
		assertShows("InvalidArgument: There is already a row with Name Birch Supplies.");
	}

	@Test
	public void deleteAsksThenRemovesTheRow() {
		openAccounts();
		app.tap("Birch Supplies");
		app.tap("Delete");
		assertShows("Delete Birch Supplies?");
		app.tap("Yes");
		app.waitFor(DataTableListActivity.class);
		assertEquals("Item has been deleted.", ShadowToast.getTextOfLatestToast());
		assertShows("Acme Ltd", "Cobalt Works");
		assertHides("Birch Supplies");
	}

	@Test
	public void searchAcrossTablesGroupsResultsAndOpensTheRow() {
		app.tap("Find Records");
		DataTableSearchActivity search = app.waitFor(DataTableSearchActivity.class);
		app.type("Search", "acme");
		search.findViewById(ViewIds.searchButton).performClick();
		app.settle();
		List<String> texts = app.texts();
		// Results come grouped under their table's name, each group followed by its rows.
		assertEquals(Arrays.asList("Accounts", "Acme Ltd", "Contacts", "Dora Lane", "Fay Cole"),
				texts.subList(texts.indexOf("Accounts"), texts.indexOf("Fay Cole") + 1));

		app.tap("Fay Cole");
		app.waitFor(DataTableViewActivity.class);
		assertShows("fay@acme.example", "Acme Ltd");

		app.back();
		// A one-letter query is rejected by the server, which wants at least 2 characters.
		app.type("Search", "a");
		search.findViewById(ViewIds.searchButton).performClick();
		app.settle();
		assertShows("InvalidArgument: Search for at least 2 characters.");
	}

	@Test
	public void pickListLookupPicksARowsLabelAndValue() {
		openAccounts();
		app.tap("Birch Supplies");
		app.tap("Contacts");
		app.tap("Create");
		app.type("Name", "Gil Hart");
		app.type("City", "York");
		// The pick-list button is found by its empty text, since it has no label until a row is
		// picked.
		emptyButton(app.current().getWindow().getDecorView()).performClick();
		app.settle();
		app.waitFor(ExternalPickListActivity.class);
		assertShows("Birch Supplies");
		// The contact is created from Birch Supplies' related list, so the lookup offers only that
		// account.
		assertHides("Acme Ltd");

		app.tap("Birch Supplies");
		app.waitFor(DataTableUpdateActivity.class);
		assertShows("Gil Hart", "Birch Supplies");
		app.tap("Save");
		app.waitFor(DataTableListActivity.class);
		app.tap("Gil Hart");
		app.waitFor(DataTableViewActivity.class);
		assertShows("York", "Birch Supplies");
	}

	/** The pick-list button, which shows no text while nothing is picked. */
	private static Button emptyButton(View view) {
		// Depth first: the first empty-text Button in tree order wins, and null means none was
		// found.
		if (view instanceof Button && ((Button) view).getText().length() == 0) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = emptyButton(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Another client of the table API adds an account. */
	private void addAccountElsewhere(String name) throws Exception {
		// A separate login gives this client its own session, apart from the app's.
		String session = new JSONObject(post("action=login&mobile=15550000000&apikey=field-crm-key")).getString("sessionid");
		// The row goes as URL-encoded JSON inside the form body.
		post("action=create&table=accounts&sessionid=" + session + "&row="
				+ URLEncoder.encode(new JSONObject().put("Name", name).put("Status", "Active").toString(), "UTF-8"));
	}

	private String post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/datatable/api").openConnection();
		// Output enabled makes this a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// For an error status getInputStream throws, so a failed call fails the test.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
