/*
 * Captures a button's title, type and url from its element attributes at construction.
 */
package com.dalralia.android.common.adl;

import org.xml.sax.Attributes;

public class Button2 {

	private String title;
	private String type;
	private String url;

	public Button2(Attributes atts) {
		title = atts.getValue("title");
		type = atts.getValue("type");
		url = atts.getValue("url");
	}
}
