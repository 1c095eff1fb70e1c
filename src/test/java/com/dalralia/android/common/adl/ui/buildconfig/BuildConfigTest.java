package com.dalralia.android.common.adl.ui.buildconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.ShadowDeviceAbsSpinner;
import com.dalralia.stub.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceAbsSpinner.class)
public class BuildConfigTest {
	private static final String DEMO = "This feature is not available with the demo license.";

	private AppDriver app;
	private StubServer server;

	@Before
	public void openConfigurator() throws Exception {
		server = StubServer.start();
		// the configurator keeps its spec and bundles for the life of the process: each test is a new one
		AppContext.resetInstance();
		app = new AppDriver();
		app.signIn();
		app.tap("Configurator");
		app.waitFor(ConfigListActivity.class);
	}

	/** What the stand-in keeps under the given path of its API (the contact, the campaign). */
	private String stored(String path) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/api/acme/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String storedContact() throws Exception {
		return stored("contacts/15551234567");
	}

	/** The configuration the stand-in keeps in the user's properties under the given name, or null. */
	private String storedConfig(String name) throws Exception {
		// DOTALL lets the group span the line breaks of a stored spec.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<key>Spec-" + name + "</key><value>(.*?)</value>", java.util.regex.Pattern.DOTALL)
				.matcher(storedContact());
		// "&amp;" is decoded last, so an escaped entity is not decoded twice. A config that is not
		// stored gives null.
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
	}

	private void assertShows(String... texts) {
		assertTrue(app.describe(), app.texts().containsAll(java.util.Arrays.asList(texts)));
	}

	/** The mail the last chooser offered to the mail apps. */
	private Intent lastMail() {
		return app.external.get(app.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private void onRow(String row, String action) {
		app.tap(row);
		app.tap(action);
	}

	private void newConfig(String topItem) {
		app.tap("New");
		app.tap(topItem);
		// Some top items need a further "Choose" step before the editor opens; it is tapped only
		// when offered.
		if (app.texts().contains("Choose")) {
			app.tap("Choose");
		}
		app.waitFor(EditConfigActivity.class);
	}

	/** Taps the "Add" of the container card with the given title (text view). */
	private void addTo(String container) {
		// The card is found by its name. No match fails with a description of the screen, rather
		// than tapping nothing.
		for (TextContainerView view : views(TextContainerView.class)) {
			if (view.getName().equals(container)) {
				view.findViewById(ViewIds.addButton).performClick();
				app.settle();
				return;
			}
		}
		throw new AssertionError("No container " + container + " on " + app.describe());
	}

	/** Taps the slot of the given name (graphical view). */
	private void tapSlot(String slot) {
		for (ContainerView view : views(ContainerView.class)) {
			if (view.getModel().getSpecContainer().getName().equals(slot)) {
				view.performClick();
				app.settle();
				return;
			}
		}
		throw new AssertionError("No slot " + slot + " on " + app.describe());
	}

	private <T extends View> List<T> views(Class<T> type) {
		return AppDriver.findAll(app.current().getWindow().getDecorView(), type);
	}

	private void save(String name, String set) {
		app.tap("Save");
		app.type("Name", name);
		app.type("Config Set", set);
		app.tap("Save");
	}

	@Test
	public void listsMyConfigsAndBundlesAndFiltersThemBySetName() {
		assertShows("Depot", "Depot Router", "Head Office", "Office Branch", "Branch Router 2", "Office Edge", "Edge Router 4", "2");
		ConfigListActivity list = (ConfigListActivity) app.current();
		// Robolectric's TabHost draws no tab indicators to tap, so the "Bundles" tab is chosen on it
		((TabHost) list.findViewById(ViewIds.tabhost)).setCurrentTabByTag("sharedConfigs");
		app.settle();
		assertShows("Edge Bundles", "Starter Edge");
		assertFalse(app.texts().contains("Office Edge"));

		// The search the list starts comes back as the system delivers it, with the list's app data.
		Bundle appData = new Bundle();
		appData.putString("title", "Configurator");
		appData.putString("adlScreen", list.getIntent().getStringExtra("adlScreen"));
		// The search comes back with the title and adlScreen in its app data, so the list can
		// rebuild the same screen. It then shows the count of matches.
		app.open(new Intent(Intent.ACTION_SEARCH).setClass(list, ConfigListActivity.class)
				.putExtra(SearchManager.QUERY, "dep").putExtra(SearchManager.APP_DATA, appData));
		app.settle();
		assertShows("2 results for \"dep\"", "Depot", "Depot Router");
		assertFalse(app.texts().contains("Head Office"));
		app.tap("Show All");
		assertShows("Head Office");
	}

	@Test
	public void createsAConfigFromTheChosenTopItemAfterItsInfo() {
		app.tap("New");
		assertEquals("Router Type", app.current().getTitle());
		onRow("Edge Router 4", "Info");
		app.waitFor(TopItemInfoActivity.class);
		assertShows("Edge Router 4", "$12000");
		app.back();
		onRow("Edge Router 4", "Choose");
		app.waitFor(EditConfigActivity.class);
		assertTrue(views(ChassisLayout.class).size() == 1);
		assertEquals("New Config", app.current().getTitle());
	}

	@Test
	public void editsAsTextWithContainerAndItemEditorsWithinTheContainerLimits() {
		newConfig("Branch Router");
		assertTrue(views(ChassisConfigView.class).size() == 1);
		addTo("Uplink Module");
		// only the items that meet the container's requirements are offered
		assertEquals(java.util.Arrays.asList("10G Uplink", "1G Uplink", "Uplink Module"), app.texts());
		app.tap("10G Uplink");
		addTo("Port Modules");
		app.tap("8-port PoE Module");
		app.type("Quantity", "3");
		app.tap("Add");
		app.tap("4-port Switch Module");
		app.type("Quantity", "2");
		app.tap("Add");
		// The 4-port Switch Module at quantity 2 is refused with this toast. The picker stays
		// open, and Done keeps only the items accepted.
		assertEquals("Quantity cannot be more than 1.", ShadowToast.getTextOfLatestToast());
		app.tap("Done");
		app.waitFor(EditConfigActivity.class);
		assertShows("10G Uplink", "8-port PoE Module", "3");

		app.tap("8-port PoE Module");
		app.waitFor(EditTextItemActivity.class);
		app.type("Quantity", "2");
		app.tap("Save");
		app.waitFor(EditConfigActivity.class);
		List<String> texts = app.texts();
		// In the text view, an item's quantity is the text right after its name.
		assertEquals("2", texts.get(texts.indexOf("8-port PoE Module") + 1));
	}

	@Test
	public void powerForATextEditedConfigCountsEachItemsQuantity() {
		newConfig("Branch Router");
		addTo("Uplink Module");
		app.tap("10G Uplink");
		addTo("Port Modules");
		app.tap("8-port PoE Module");
		app.type("Quantity", "2");
		app.tap("Add");
		app.tap("4-port Switch Module");
		app.type("Quantity", "1");
		app.tap("Add");
		app.tap("Done");
		app.waitFor(EditConfigActivity.class);
		// The toast rounds the total to one decimal: 0.73 kW shows as 0.7, and 2.75 kW as 2.8.
		app.tap("Add Power");
		app.tap("Branch AC Supply");
		// (0.1 chassis + 0.05 uplink + 2 x 0.24 PoE + 0.03 switch) x 100 / 90 = 0.73 kW, in the one 0.5 kW power slot
		assertEquals("Success.  Current configuration needs a total of 0.7 kW.  Accordingly, 1 Branch AC Supply have been added.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editsGraphicallyAndAddsPowerModulesAndOptions() {
		newConfig("Edge Router 4");
		tapSlot("Slot 1");
		app.waitFor(ItemPickerActivity.class);
		app.tap("Add to Config");
		app.waitFor(EditContainerActivity.class);
		assertShows("8-port 10G Line Card", "Change", "Remove");
		app.tap("Change");
		app.tap("100G");
		app.tap("Add to Config");
		assertShows("2-port 100G Line Card", "Change", "Remove");
		app.tap("Done");
		tapSlot("Slot 2");
		app.tap("100G");
		app.tap("Add to Config");
		app.tap("Done");

		app.tap("Add Power");
		app.waitFor(ItemFilterActivity.class);
		// Choosing the first value of the first attribute narrows the power modules offered.
		// Settling lets the filter screen redraw before Continue.
		views(Spinner.class).get(0).setSelection(0);
		app.settle();
		app.tap("Continue");
		app.waitFor(PowerItemListPickerActivity.class);
		assertEquals(java.util.Arrays.asList("AC Power Module", "Select Power Module"), app.texts());
		app.tap("AC Power Module");
		// (0.3 chassis + 0.1 fans + 2 x 0.9 cards) x 100 / 80 = 2.75 kW, in 1.2 kW modules: 3
		assertEquals("Success.  Current configuration needs a total of 2.8 kW.  Accordingly, 3 AC Power Module have been added.",
				ShadowToast.getTextOfLatestToast());

		// the 100G licence requires a 100G card, which the configuration now has
		app.tap("Add Options");
		app.waitFor(AddOptionsActivity.class);
		assertShows("100G Port License", "3-Year Support");
		app.tap("100G Port License");
		app.tap("Add");
		app.tap("Done");

		app.menu("View as text");
		List<String> texts = app.texts();
		assertFalse(texts.contains("8-port 10G Line Card"));
		// In the text view, the item in a slot is the third text after the slot's name.
		assertEquals("2-port 100G Line Card", texts.get(texts.indexOf("Slot 1") + 3));
		assertEquals("2-port 100G Line Card", texts.get(texts.indexOf("Slot 2") + 3));
		assertEquals("AC Power Module", texts.get(texts.indexOf("Power 3") + 2));
	}

	@Test
	public void filtersASlotsItemsByAttributeBeforePickingThem() {
		onRow("Office Edge", "Load");
		tapSlot("Service Slot");
		app.waitFor(ItemFilterActivity.class);
		views(Spinner.class).get(0).setSelection(0);
		app.settle();
		assertShows("Service", "Security");
		app.tap("Continue");
		app.waitFor(ItemPickerActivity.class);
		// Only one item passes the chosen attribute filter.
		assertEquals(1, ((ItemPickerActivity) app.current()).adapter.getCount());
		app.tap("Add to Config");
		app.waitFor(EditContainerActivity.class);
		assertShows("Firewall Module", "Change");
	}

	@Test
	public void powerModulesAreAtLeastTheChassisMinimum() {
		onRow("Office Edge", "Load");
		app.menu("View as text");
		app.tap("Add Power");
		// The second value of the filter leads to the DC module.
		views(Spinner.class).get(0).setSelection(1);
		app.settle();
		app.tap("Continue");
		app.tap("DC Power Module");
		// (0.3 + 0.4 + 0.1) x 100 / 80 = 1.0 kW needs one 1.0 kW module, but the chassis takes 2
		assertEquals("Success.  Current configuration needs a total of 1.0 kW.  Accordingly, 2 DC Power Module have been added.",
				ShadowToast.getTextOfLatestToast());
		// After the DC modules are added, no AC Power Module is left in the text view.
		assertFalse(app.texts().contains("AC Power Module"));
	}

	@Test
	public void savesIntoTheUserDataOnlyWhenCompleteAndAsksBeforeOverwriting() throws Exception {
		newConfig("Branch Router");
		app.tap("Save");
		// Save is refused while a container is empty; the message names each missing container.
		assertShows("Missing.  Incomplete configuration.  Please add and try again.  Thank you.    Uplink Module");
		addTo("Uplink Module");
		app.tap("1G Uplink");
		app.tap("Save");
		// A change after the last power update blocks the save until Add Power runs again.
		assertEquals("Your configuration has changed since the last time you updated power.  Please click on the \"Add Power\" button to update your power modules.",
				ShadowToast.getTextOfLatestToast());
		app.tap("Add Power");
		app.tap("Branch AC Supply");
		app.tap("Save");
		assertShows("Save your config", "Save & Quote"); // the app enables quotes
		app.type("Name", "Depot Spare");
		app.type("Config Set", "Depot");
		app.tap("Save");
		app.waitFor(ConfigListActivity.class);
		List<String> texts = app.texts();
		// A newly saved config is listed under its set, three texts after "Depot Router".
		assertEquals("Depot Spare", texts.get(texts.indexOf("Depot Router") + 3));
		assertTrue(storedConfig("Depot Spare").contains("<prop key=\"configset\">Depot</prop>"));
		assertTrue(storedConfig("Depot Spare").contains("<item id=\"up-1g\""));

		newConfig("Branch Router");
		addTo("Uplink Module");
		app.tap("10G Uplink");
		app.tap("Add Power");
		app.tap("Branch AC Supply");
		save("Depot Spare", "Depot");
		// Saving under an existing name asks first. Yes replaces the stored spec: the new uplink
		// is in it and the old one is gone.
		assertShows("There is already a config named Depot Spare.  Overwrite it?");
		app.tap("Yes");
		app.waitFor(ConfigListActivity.class);
		assertTrue(storedConfig("Depot Spare").contains("<item id=\"up-10g\""));
		assertFalse(storedConfig("Depot Spare").contains("<item id=\"up-1g\""));
	}

	@Test
	public void quotesWithLineConfigAndTotalDiscountsAndSendsTheQuote() {
		onRow("Office Edge", "Quote");
		app.waitFor(QuoteConfigActivity.class);
		assertShows("8 × $300", "$2,400", "$20,400");
		app.type("Discount %", "10");
		app.type("Config Discount %", "50");
		app.type("Overall Discount %", "25");
		// 20,400 less 10% of the chassis' 12,000 is 19,200; half of it 9,600; less 25%: 7,200
		List<String> texts = app.texts();
		assertEquals("$7,200", texts.get(texts.indexOf("Total Net Price") + 1));
		assertEquals("$9,600", texts.get(texts.indexOf("Config Net Price") + 1));
		// Net Price is the chassis line alone: 12,000 less 10% is 10,800.
		assertEquals("$10,800", texts.get(texts.indexOf("Net Price") + 1));

		app.tap("Send Quote");
		app.tap("Via Email with CSV");
		Intent mail = lastMail();
		// a send intent: one to "mailto" loses its address to the attachment's type and reaches no mail app
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Price Quote for your Review (CSV Format)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The CSV holds the bare number (7200); the plain mail shows it formatted as $7,200.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\"Total Net Price\",7200\n"));
		app.tap("Send Quote");
		app.tap("Via Email");
		mail = lastMail();
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Total Net Price: $7,200"));

		// a net price that comes out whole is not rounded up: 32% off 12,000 is 8,160, off 20,400 is 13,872
		app.type("Discount %", "32");
		app.type("Config Discount %", "0");
		app.type("Overall Discount %", "0");
		texts = app.texts();
		assertEquals("$8,160", texts.get(texts.indexOf("Net Price") + 1));
		app.type("Discount %", "0");
		app.type("Config Discount %", "32");
		texts = app.texts();
		assertEquals("$13,872", texts.get(texts.indexOf("Config Net Price") + 1));
		app.type("Config Discount %", "0");
		app.type("Overall Discount %", "32");
		texts = app.texts();
		assertEquals("$13,872", texts.get(texts.indexOf("Total Net Price") + 1));

		app.back();
		onRow("Head Office", "Quote");
		texts = app.texts();
		// The totals belong to the config whose quote is open; another config shows its own list
		// price.
		assertEquals("$25,350", texts.get(texts.indexOf("Total List Price") + 1));
	}

	@Test
	public void publishesToBundlesCollaboratesAndDeletes() throws Exception {
		onRow("Office Edge", "Publish");
		app.tap("Yes");
		assertEquals("Configuration has been published.", ShadowToast.getTextOfLatestToast());
		String campaign = stored("campaigns/Field");
		// Publishing writes the config into the campaign next to the bundle already there, and
		// records the bundle's owner.
		assertTrue(campaign.contains("<key>Spec-Office Edge</key>") && campaign.contains("<key>Spec-Starter Edge</key>"));
		assertTrue(campaign.contains("<key>bundle-owner</key>"));

		onRow("Office Edge", "Collaborate");
		Intent mail = lastMail();
		// Collaborating from the list attaches a CSV file named after the config, one row per item
		// with its quantity.
		assertEquals("Office Edge.csv", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
		assertTrue(new String(Files.readAllBytes(Paths.get(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())))
				.startsWith("itemid,name,sku,quantity\n1,\"Edge Router 4\",\"ER4-AC\",1\n2,\"8-port 10G Line Card\",\"LC-8X10G\",1\n"
						+ "3,\"10G SFP+ Optic\",\"SFP-10G\",8\n"));
		onRow("Office Edge", "Load");
		app.menu("Collaborate");
		mail = lastMail();
		// From the loaded config, the mail instead ends with a link that names the config,
		// form-encoded so the space becomes "+".
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "/web/configtool.html?f=acme&a=Field&m=15551234567&c=Office+Edge"));
		app.back();

		onRow("Office Branch", "Delete");
		assertShows("Delete config Office Branch?");
		app.tap("Yes");
		assertEquals("Configuration has been deleted.", ShadowToast.getTextOfLatestToast());
		assertFalse(app.texts().contains("Office Branch"));
		// Deleting removes only that config's property; the other configs and the contact's other
		// properties stay.
		assertEquals(null, storedConfig("Office Branch"));
		assertTrue(storedConfig("Office Edge") != null && storedContact().contains("<key>email</key>"));
	}

	@Test
	public void createsAndDeletesTheExternalConfigWithTheSpecsPlugins() throws Exception {
		onRow("Office Edge", "Send to ERP");
		assertTrue(storedConfig("Office Edge").contains("<prop key=\"externalid\">Routers:ER4-AC:Office Edge</prop>"));
		onRow("Office Edge", "Withdraw from ERP");
		// Withdrawing empties the externalid property; the property itself stays.
		assertTrue(storedConfig("Office Edge").contains("<prop key=\"externalid\"></prop>"));
	}

	@Test
	public void licenceGateShowsItsMessageForEachGatedAction() throws Exception {
		// Kept to show that no gated action wrote to the contact.
		String contact = storedContact();
		// Screens that come to the front re-check the session, so the licence is taken away only
		// while the screen with the gated actions is in front.
		AdlApplication.getInstance().setLicensed(false);
		for (String action : new String[] { "Publish", "Collaborate", "Delete", "Send to ERP" }) {
			onRow("Office Edge", action);
			assertEquals(action, DEMO, ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		AdlApplication.getInstance().setLicensed(true);
		onRow("Office Edge", "Load");
		AdlApplication.getInstance().setLicensed(false);
		app.tap("Save");
		// The first Save opens the save form and the second confirms it. The licence gate stops it
		// at the confirm.
		app.tap("Save");
		assertEquals(DEMO, ShadowToast.getTextOfLatestToast());
		for (String action : new String[] { "Publish", "Collaborate", "Delete" }) {
			ShadowToast.reset();
			app.menu(action);
			assertEquals(action, DEMO, ShadowToast.getTextOfLatestToast());
		}
		AdlApplication.getInstance().setLicensed(true);
		app.back();
		// Two backs leave the config editor and return to the list.
		app.back();
		onRow("Office Edge", "Quote");
		AdlApplication.getInstance().setLicensed(false);
		app.tap("Send Quote");
		assertEquals(DEMO, ShadowToast.getTextOfLatestToast());
		assertFalse(app.texts().contains("Via Email"));
		// A gated send hands nothing to another app.
		assertTrue(app.external.isEmpty());
		assertEquals(contact, storedContact());
		assertFalse(stored("campaigns/Field").contains("Office Edge"));
	}
}
