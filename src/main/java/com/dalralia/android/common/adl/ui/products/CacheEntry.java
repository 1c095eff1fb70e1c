/*
 * Holds one parsed JSON response behind a soft reference, which the garbage collector may clear,
 * plus the time of construction that ProductService compares with its expiry when evicting
 * entries.
 */
package com.dalralia.android.common.adl.ui.products;

import java.lang.ref.SoftReference;

import org.json.JSONArray;

/**
 * A cached response together with the time it was stored
 * 
 *
 */
class TextCache {
	private SoftReference<JSONArray> reference;
	private long timestamp;
	
	public TextCache(JSONArray responseJson) {
		this.reference = new SoftReference<JSONArray>(responseJson);
		this.timestamp = System.currentTimeMillis();
	}
	
	public SoftReference<JSONArray> getReference() {
		return reference;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
}
