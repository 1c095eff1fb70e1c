/*
 * Holds one parsed document: identity attributes from its start tag, then applets, parameters,
 * actions and extra actions appended as child elements arrive, plus type, url, caching and domain
 * settings that parseAttributes fills in later. The getters hand out the live lists and map, so
 * callers see and can change the stored state directly.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class AdlDocument implements ParamSink {

	private String name;
	private String adl;
	private String revision;
	private List<Applet> items;
	private Map<String, String> params;
	private List<FormField> actions;
	private List<FormField> extraActions;
	private String type;

	private String url;
	private String allowDomain;
	private boolean cached;
	private boolean cacheAllowed;

	/**
	 * Only adl, name and revision are read here; type, url and allowDomain stay null until
	 * parseAttributes runs, while cacheAllowed starts as true.
	 */
	public AdlDocument(Attributes atts) {
		adl = atts.getValue("adl");
		name = atts.getValue("name");
		revision = atts.getValue("revision");

		items = new ArrayList<Applet>();
		params = new HashMap<String, String>();
		actions = new ArrayList<FormField>();
		extraActions = new ArrayList<FormField>();
		cacheAllowed = true;
	}

	public String getName() {
		return name;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public void addItem(Applet i) {
		items.add(i);
	}

	public void addAction(FormField action) {
		actions.add(action);
	}

	@Override
	public void putParam(String key, String value) {
		params.put(key, value);
	}

	public void parseAttributes(Attributes atts) {
		type = atts.getValue("type");
		url = atts.getValue("url");

		String att = atts.getValue("cache");
		// A missing cache attribute allows caching, while cached below needs an explicit "1"; for
		// example cache="0" gives cacheAllowed false and cached false, and no attribute gives true
		// and false.
		cacheAllowed = (att == null || att.equals("1"));

		att = atts.getValue("cache");

		cached = (att != null && att.equals("1"));

		allowDomain = atts.getValue("allowdomain");
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public List<Applet> getItems() {
		return items;
	}

	public void addExtraAction(FormField action) {
		extraActions.add(action);
	}

	public void parseDefaults(Attributes atts) {
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCached() {
		return cached;
	}

	public List<FormField> getActions() {
		return actions;
	}

	public List<FormField> getExtraActions() {
		return extraActions;
	}

	public void setType(String type) {
		this.type = type;
	}
}
