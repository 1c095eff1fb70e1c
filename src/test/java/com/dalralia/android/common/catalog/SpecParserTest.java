package com.dalralia.android.common.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.xml.sax.SAXException;

public class SpecParserTest {

	/**
	 * A spec-level prop, and an item with one container that holds one item. top="1" reads as
	 * true.
	 */
	private static final String SPEC = "<spec version=\"1\" name=\"Routers\">"
			+ "<prop key=\"POWER_TAG\">PM</prop>"
			+ "<item id=\"chassis\" name=\"Chassis 4\" tags=\"chassis,big\" top=\"1\">"
			+ "<prop key=\"price\">1200</prop>"
			+ "<container id=\"slot1\" name=\"Slot 1\" requires=\"LineCard\" minItems=\"1\" maxItems=\"2\">"
			+ "<item id=\"lc\" name=\"Line card\" tags=\"LineCard\"/>"
			+ "</container></item></spec>";

	@Test
	public void readsSpecWithItemContainerAndProps() throws Exception {
		ConfigSpec spec = (ConfigSpec) SpecParser.parse(SPEC);

		assertEquals("Routers", spec.getName());
		assertEquals("PM", spec.getProp("POWER_TAG"));
		Item chassis = spec.getItem("chassis");
		assertEquals("1200", chassis.getProperty("price"));
		assertTrue(chassis.isTop());
		assertTrue(chassis.getTags().contains("big"));
		Container slot = chassis.getChildren().get(0);
		assertEquals(2, slot.getMaxItems());
		assertTrue(slot.getRequirements().contains("LineCard"));
		assertEquals("Line card", slot.getItems().get(0).getName());
		// A container's parent is the item that encloses it.
		assertEquals("chassis", slot.getParent().getId());
	}

	@Test
	public void rejectsUnknownElementAndMisplacedOnes() throws Exception {
		// An unknown element, a container directly under spec, and a nested spec must each throw a
		// SAXException.
		for (String xml : new String[] {
				"<spec version=\"1\" name=\"x\"><widget/></spec>",
				"<spec version=\"1\" name=\"x\"><container id=\"c\"/></spec>",
				"<spec version=\"1\" name=\"x\"><spec version=\"1\" name=\"y\"/></spec>" }) {
			try {
				SpecParser.parse(xml);
				// fail throws an AssertionError, which the catch does not take, so an accepted
				// input fails the test.
				fail("accepted " + xml);
			} catch (SAXException expected) {
			}
		}
	}
}
