package com.dalralia.android.common.adl.ui.domainscreen.collab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models a pair of strings to form a key/value combination.
 */

class KeyValueItem {
	private String key;
	private String value;
	
	public KeyValueItem(JSONObject jsonObject) throws JSONException {
		// Takes whichever key the object yields first, so the JSON is expected to hold exactly one
		// pair.
		key = jsonObject.keys().next();
		value = jsonObject.getString(key);
	}
	
	public String getValue() {
		return value;
	}

	public String getKey() {
		return key;
	}
	
	/**
	 * The spinner shows the value; the key is what sort code matches on.
	 */
	public String toString() {
		return getValue();
	}
}
