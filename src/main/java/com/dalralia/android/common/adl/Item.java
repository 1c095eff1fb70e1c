/*
 * Models a list entry read from markup, with title, name, icon, type, url, layout and analytics
 * set at construction. As a DataSource it collects links and takes data url, cache flag and
 * separators through parseDataAttributes; buttons and left and right icons arrive through their
 * own calls.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class Item implements DataSource {

	private String title;
	private String name;
	private String icon;
	private String type;
	private String url;
	private String layout;
	private String analytics;
	private String leftIcon;
	private String rightIcon;
	private List<Button2> buttons;
	private String dataUrl;
	private String recordSeparator;
	private String fieldSeparator;
	private boolean cached;
	private List<Link> links;

	private String startToken;
	private String endToken;
	private String stripLinks;
	private String browserUrl;

	/**
	 * type must be present, since it is compared without a null check; rss and videorss items also
	 * capture start and end tokens, strip-links and browser url, which stay null for other types.
	 */
	public Item(Attributes atts) {
		title = atts.getValue("title");
		name = atts.getValue("name");
		icon = atts.getValue("icon");
		type = atts.getValue("type");
		url = atts.getValue("url");
		layout = atts.getValue("layout");
		analytics = atts.getValue("analytics");

		buttons = new ArrayList<Button2>();
		links = new ArrayList<Link>();

		if (type.equalsIgnoreCase("rss") || type.equalsIgnoreCase("videorss")) {
			startToken = atts.getValue("starttoken");
			endToken = atts.getValue("endtoken");
			stripLinks = atts.getValue("striplinks");
			browserUrl = atts.getValue("browserurl");
		}
	}

	public String getTitle() {
		return title;
	}

	public void addButton(Button2 button) {
		buttons.add(button);
	}

	@Override
	public void addLink(Link link) {
		links.add(link);
	}

	/**
	 * Left and right icons come from a separate element, so they stay null until this runs.
	 */
	public void parseIcons(Attributes atts) {
		leftIcon = atts.getValue("lefticon");
		rightIcon = atts.getValue("righticon");
	}

	public String getName() {
		return name;
	}

	@Override
	public void parseDataAttributes(Attributes atts) {
		dataUrl = atts.getValue("dataurl");
		String att = atts.getValue("cache");
		// cached is true only for the exact value "1"; separators are stored as given and may be
		// null.
		cached = (att != null && att.equals("1"));
		recordSeparator = atts.getValue("recordsep");
		fieldSeparator = atts.getValue("fieldsep");
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public List<Link> getLinks() {
		return links;
	}

	public String getUrl() {
		return url;
	}

	public String getLayout() {
		return layout;
	}

	@Override
	public String getRecordSeparator() {
		return recordSeparator;
	}

	@Override
	public String getFieldSeparator() {
		return fieldSeparator;
	}
}
