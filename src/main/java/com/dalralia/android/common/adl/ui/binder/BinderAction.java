/*
 * One recorded change to a binder list, stored as an action code (1 add or replace, 2 remove, 3
 * clear) plus an optional item. It round-trips through JSON for BinderActionQueue, and apply edits
 * the given list in place, matching entries with BinderItem.matches.
 */
package com.dalralia.android.common.adl.ui.binder;

import com.dalralia.android.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BinderAction {

	private BinderItem item;
	private int action;

	
	public BinderAction(int action, BinderItem item) {
		this.action = action;
		this.item = item;
	}
	
	
	public BinderAction(JSONObject actionObject) throws JSONException {
		action = actionObject.getInt("action");
		
		JSONObject itemObject = actionObject.optJSONObject("item");
		if (itemObject != null) {
			item = new BinderItem(itemObject);
		}
	}	
	
	
	/**
	 * Replaces the first matching entry in place, keeping its position, or appends the item if
	 * none matches; for [A, B] and an item matching B the result is [A, new B].
	 */
	private void applyAdd(List<BinderItem> items) {
		boolean inserted = false;
		for (int i = 0; i < items.size(); i++) {
			BinderItem listItem = items.get(i);
			if (listItem.matches(item)) {
				inserted = true;
				items.set(i, item);
				break;
			}
		}
		if (!inserted) {
			items.add(item);
		}			
	}	
	
	
	/**
	 * Drops every matching entry, not just the first, and refills the same list object so callers
	 * holding it see the change.
	 */
	private void applyRemove(List<BinderItem> items) {
		List<BinderItem> filteredItems = new ArrayList<BinderItem>();
		for (BinderItem listItem : items) {
			if (!listItem.matches(item)) {
				filteredItems.add(listItem);
			}
		}
		
		items.clear();
		for (BinderItem filteredItem : filteredItems) {
			items.add(filteredItem);
		}
	}
	
	
	private void applyClear(List<BinderItem> items) {
		items.clear();
	}	
	
	
	public JSONObject toJson() throws JSONException {
		JSONObject actionObject = new JSONObject();
		actionObject.put("action", action);
		if (item != null) {
			actionObject.put("item", item.toJson());
		}
		return actionObject;
	}	
	
	
	public void apply(List<BinderItem> items) {
		switch (action) {
		case 1:
			applyAdd(items);
			break;
			
		case 2:
			applyRemove(items);
			break;			
			
		case 3:
			applyClear(items);
			break;
			
		default:
			LogUtil.warning(BinderActionQueue.TAG, "Unknown binder action: " + action);
		}
	}
}
