package com.dalralia.android.common.adl.ui.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralia.android.common.adl.ui.download.DownloadDocumentActivity;
import com.dalralia.android.common.adl.ui.drupal.DrupalActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tall screen, so the lists lay out every row at once; a ListView only makes views for rows that
 * fit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class ProductsTest {

	/**
	 * Product names and category headers only. rows() filters the screen's texts to these, keeping
	 * screen order and dropping descriptions and buttons.
	 */
	private static final List<String> NAMES_AND_CATEGORIES = List.of("Access Point AP-5", "Field Service Plans",
			"Legacy Modem LM-1", "Router RX-100", "Switch SW-24", "Routers", "Services", "Switches", "Wireless");

	private AppDriver app;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	private List<String> rows() {
		List<String> texts = app.texts();
		texts.retainAll(NAMES_AND_CATEGORIES);
		return texts;
	}

	@Test
	public void productsListByNameOrGroupedByCategory() {
		app.tap("Products");
		app.waitFor(TopProductsActivity.class);
		// With no grouping, products are sorted by name.
		assertEquals(List.of("Access Point AP-5", "Field Service Plans", "Legacy Modem LM-1", "Router RX-100",
				"Switch SW-24"), rows());
		assertTrue(app.texts().contains("Dual-band router for small offices."));

		app.tap("By Category");
		// Each category header is followed by its products, and categories are in name order.
		assertEquals(List.of("Routers", "Legacy Modem LM-1", "Router RX-100", "Services", "Field Service Plans",
				"Switches", "Switch SW-24", "Wireless", "Access Point AP-5"), rows());
		// Going back to the plain list, and opening the screen again through Product Finder, both
		// start with the name order.
		app.tap("All Products");
		assertEquals("Access Point AP-5", rows().get(0));

		app.back();
		app.tap("Product Finder");
		app.waitFor(TopProductsActivity.class);
		assertEquals("Access Point AP-5", rows().get(0));
	}

	@Test
	public void aProductOpensItsOverviewSpecificationsAndFeatures() {
		app.tap("Products");
		app.tap("Router RX-100");
		app.waitFor(ProductDetailsActivity.class);
		assertTrue(app.texts().containsAll(List.of("Router RX-100", "Overview", "Specifications", "Features", "Data Sheets")));
		app.tap("Overview");
		assertEquals("<h1>Router RX-100</h1><p>A dual-band router for offices of up to 50 people.</p>",
				app.waitFor(WebActivity.class).getIntent().getStringExtra("html"));
		app.back();
		app.tap("Specifications");
		assertTrue(app.waitFor(WebActivity.class).getIntent().getStringExtra("html").contains("802.11ax"));
		app.back();
		app.tap("Features");
		assertEquals("<ul><li>Guest network</li><li>VPN</li></ul>", app.waitFor(WebActivity.class).getIntent().getStringExtra("html"));
		app.back();
		app.back();

		// only the parts a product has are offered
		app.tap("Switch SW-24");
		assertTrue(app.texts().containsAll(List.of("Overview", "Specifications", "Data Sheets")));
		assertFalse(app.texts().contains("Features"));
		app.back();

		// a product with a screen of its own opens that screen
		app.tap("Field Service Plans");
		app.waitFor(DrupalActivity.class);
	}

	@Test
	public void aProductListsItsDataSheetsAndOneDownloads() {
		app.tap("Products");
		app.tap("Router RX-100");
		app.tap("Data Sheets");
		app.waitFor(DataSheetsActivity.class);
		List<String> texts = app.texts();
		assertTrue(texts.indexOf("RX-100 Data Sheet") < texts.indexOf("RX-100 Installation Guide"));

		app.tap("RX-100 Data Sheet");
		// the download itself runs in the download screen: here, that it starts
		DownloadDocumentActivity download = (DownloadDocumentActivity) app.current();
		assertTrue(download.getIntent().getStringExtra("url").endsWith("/files/products/rx100-datasheet.pdf"));
	}

	@Test
	public void aProductTheServiceDoesNotKnowShowsItsError() {
		app.tap("Products");
		app.tap("Legacy Modem LM-1");
		app.waitFor(ProductDetailsActivity.class);
		// The service's error text is shown as is, and none of the parts are offered.
		assertTrue(app.texts().contains("JSON-Client: received error: Unknown product code LM1."));
		assertFalse(app.texts().contains("Overview"));
	}
}
