/*
 * Models one screen from markup: identity, icons, type, url, layout and analytics at construction,
 * then items, links, child and extra child screens, a form and parameters attached as the parse
 * proceeds. The type chooses extra behaviour: rss-style types capture feed tokens, grid-style
 * types fix a column count, and isGrid reports whether the screen uses a grid layout. Data url,
 * cache flag and separators come in later through parseDataAttributes.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Screen implements ParamSink, DataSource {

	private String name;
	private String iconPortrait;
	private String iconLandscape;
	private String type;
	private String url;
	private String layout;
	private String analytics;
	private List<Item> items;
	private List<Link> links;
	private List<Screen> children;
	private List<Screen> extraChildren;
	private Acl acl;
	private Map<String, String> params;
	private Form form;

	private String dataUrl;
	private String recordSeparator;
	private String fieldSeparator;
	private boolean cached;

	private String startToken;
	private String endToken;
	private String stripLinks;
	private String browserUrl;

	private int columns;

	private String key;

	public Screen(Attributes atts) {
		name = atts.getValue("name");
		iconPortrait = atts.getValue("iconportrait");
		iconLandscape = atts.getValue("iconlandscape");
		type = atts.getValue("type");
		url = atts.getValue("url");
		layout = atts.getValue("layout");
		analytics = atts.getValue("analytics");
		items = new ArrayList<Item>();
		links = new ArrayList<Link>();
		children = new ArrayList<Screen>();
		extraChildren = new ArrayList<Screen>();
		// The raw acl attribute, possibly null, is handed to Acl at construction.
		acl = new Acl(atts.getValue("acl"));
		params = new HashMap<String, String>();

		// type must be non-null. Feed types read token attributes; grid1 through grid4 give 1 to 4
		// columns, and grid, cross and plus count as 2. Any other type, including customgrid and
		// filler, leaves columns at zero.
		if (type.equalsIgnoreCase("rss") || type.equalsIgnoreCase("videorss") || type.equalsIgnoreCase("audiorss")) {
			startToken = atts.getValue("starttoken");
			endToken = atts.getValue("endtoken");
			stripLinks = atts.getValue("striplinks");
			browserUrl = atts.getValue("browserurl");
		} else if (type.equalsIgnoreCase("grid1")) {
			columns = 1;
		} else if (type.equalsIgnoreCase("grid2") || type.equalsIgnoreCase("grid") || type.equalsIgnoreCase("cross") || type.equalsIgnoreCase("plus")) {
			columns = 2;
		} else if (type.equalsIgnoreCase("grid3")) {
			columns = 3;
		} else if (type.equalsIgnoreCase("grid4")) {
			columns = 4;
		}
	}

	public String getName() {
		return name;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	/**
	 * Only one form is kept; a later call replaces the earlier one.
	 */
	public void setForm(Form form) {
		this.form = form;
	}

	public void addChild(Screen child) {
		children.add(child);
	}

	@Override
	public void addLink(Link l) {
		links.add(l);
	}

	public void addItem(Item i) {
		items.add(i);
	}

	@Override
	public void putParam(String key, String value) {
		params.put(key, value);
	}

	public void parseExtras(Attributes atts) {

	}

	public String getIconPortrait() {
		return iconPortrait;
	}

	@Override
	public void parseDataAttributes(Attributes atts) {

		dataUrl = atts.getValue("dataurl");
		String att = atts.getValue("cache");
		// cached is set only by an exact "1"; a missing separator stays null.
		cached = (att != null && att.equals("1"));
		recordSeparator = atts.getValue("recordsep");
		fieldSeparator = atts.getValue("fieldsep");
	}

	/**
	 * key is not read from attributes; it stays null until this is called.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public void addExtraChild(Screen child) {
		extraChildren.add(child);
	}

	public String getIconLandscape() {
		return iconLandscape;
	}

	public String getType() {
		return type;
	}

	public boolean isGrid() {
		// customgrid and filler report true here although the constructor gives them zero columns;
		// comparison ignores case and needs a non-null type.
		return type.equalsIgnoreCase("customgrid") || type.equalsIgnoreCase("grid") || type.equalsIgnoreCase("grid1") || type.equalsIgnoreCase("grid2") || type.equalsIgnoreCase("grid3") || type.equalsIgnoreCase("grid4") || type.equalsIgnoreCase("cross") || type.equalsIgnoreCase("plus") || type.equalsIgnoreCase("filler");
	}

	public List<Item> getItems() {
		return items;
	}

	public List<Link> getLinks() {
		return links;
	}

	public List<Screen> getChildren() {
		return children;
	}

	public List<Screen> getExtraChildren() {
		return extraChildren;
	}

	public String getUrl() {
		return url;
	}

	public int getColumns() {
		return columns;
	}

	@Override
	public String getRecordSeparator() {
		return recordSeparator;
	}

	@Override
	public String getFieldSeparator() {
		return fieldSeparator;
	}

	public Acl getAcl() {
		return acl;
	}

	public String getLayout() {
		return layout;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getKey() {
		return key;
	}


	public Form getForm() {
		return form;
	}
}
