/*
 * One entry of the search list: either a header built from a title string or a result built from a
 * JSON object.
 */
package com.dalralia.android.common.adl.ui.datatable;

import org.json.JSONException;
import org.json.JSONObject;

class DataTableSearchItem {
	public static final int ITEM = 0;
	public static final int SEPARATOR = 1;
	private String title;
	private String id;
	private String schema;
	private String table;
	private int type;

	public DataTableSearchItem(String title) {
		this.type = SEPARATOR;
		this.title = title;
	}

	/**
	 * The JSON must hold "schema", "title", "Id" with a capital I, and "table". getString throws
	 * JSONException if any of them is missing.
	 */
	public DataTableSearchItem(JSONObject item) throws JSONException {
		this.type = ITEM;
		this.schema = item.getString("schema");
		this.title = item.getString("title");
		this.id = item.getString("Id");
		this.table = item.getString("table");
	}

	public int getType() {
		return this.type;
	}

	public String getTitle() {
		return this.title;
	}

	public String getId() {
		return this.id;
	}

	public String getSchema() {
		return this.schema;
	}
}
