/*
 * Groups screens under a name from the element's attributes; screens are appended in the order
 * addScreen is called.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ScreenGroup {

	private String name;
	private List<Screen> screens;

	public ScreenGroup(Attributes atts) {
		name = atts.getValue("name");

		screens = new ArrayList<Screen>();
	}

	public void addScreen(Screen screen) {
		screens.add(screen);
	}
}
