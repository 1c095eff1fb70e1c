/*
 * Keeps a named list of string key and value pairs in insertion order, read back by index. addPair
 * ignores a pair whose key or value is already present, so both lists stay unique and equally
 * long, e.g. adding (a,x) then (b,x) keeps one pair.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.util.ArrayList;
import java.util.List;

public class TagPairList {
	private String name;
	private List<String> keys;
	private List<String> values;
	
	public TagPairList(String name) {
		this.name = name;
		this.keys = new ArrayList<String>();
		this.values = new ArrayList<String>();
	}
		
	public String getName() {
		return name;
	}
	
	public String getKey(int idx) {
		return keys.get(idx);
	}
	
	public void addPair(String key, String value) {
		if (!keys.contains(key) && !values.contains(value)) {
			keys.add(key);
			values.add(value);
		}
	}
	
	public int getPairCount() {
		return keys.size();
	}
	
	public String getValue(int idx) {
		return values.get(idx);
	}
}
