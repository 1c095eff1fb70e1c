package com.dalralia.android.common.adl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class AdlReaderTest {

	@Test
	public void readsTheSampleAdl() throws Exception {
		// The URLs read from the sample start with the stub server's own base URL, not a fixed
		// host.
		StubServer server = StubServer.start();
		AdlDocument adl = (AdlDocument) AdlReader.parse(server.readData("adl/field.xml"));

		assertEquals("acme", adl.getParam("fmaccount"));
		assertEquals("dalralia", adl.getType());
		assertEquals(server.baseUrl() + "/auth/acme/Field", adl.getUrl());
		assertEquals("mobile", adl.getActions().get(0).getName());
		assertTrue(adl.getActions().get(1).isRequired());
		assertEquals("region", adl.getExtraActions().get(0).getName());
		Applet applet = adl.getItems().get(0);
		assertEquals("sales", applet.getShortName());
		assertEquals(3, applet.getGridColumns());
		Screen list = applet.getScreens().get(0);
		assertEquals("list", list.getType());
		assertEquals("Welcome", list.getChildren().get(0).getName());
		assertEquals(2, findByName(applet, "Topics").getItems().size());
		assertEquals(2, findByName(applet, "Tour").getLinks().size());
	}

	/**
	 * Null when no screen has the name, so the caller fails with a NullPointerException rather
	 * than an assertion.
	 */
	private static Screen findByName(Applet applet, String name) {
		for (Screen screen : applet.getScreens()) {
			if (screen.getName().equals(name)) {
				return screen;
			}
		}
		return null;
	}

	@Test
	public void rejectsAnUnknownElementAndMisplacedOnes() throws Exception {
		// One unknown element, then two known elements placed directly under app. Each must be
		// rejected with a SAXException.
		for (String xml : new String[] {
				"<app adl=\"1\" name=\"x\"><widget/></app>",
				"<app adl=\"1\" name=\"x\"><screen name=\"s\" type=\"web\"/></app>",
				"<app adl=\"1\" name=\"x\"><input name=\"a\" type=\"text\"/></app>" }) {
			try {
				AdlReader.parse(xml);
				// fail throws AssertionError, which the SAXException catch doesn't catch.
				fail("accepted " + xml);
			} catch (SAXException expected) {
			}
		}
	}
}
