/*
 * Ordered list of pending binder actions, persisted as a JSON array under the profile key
 * "binderActionQueue". The constructor loads the saved list. add and clear change only memory
 * until save writes it back, and applyActions replays the actions on a list in the order they were
 * added.
 */
package com.dalralia.android.common.adl.ui.binder;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderActionQueue {
	
	static final String TAG = LogUtil.tagFor(BinderActionQueue.class);
	
	private List<BinderAction> actions = new ArrayList<BinderAction>();

	
	public BinderActionQueue() throws JSONException {
		load();
	}
	
	
	public void add(BinderAction action) {
		actions.add(action);
	}
	
	
	public void applyActions(List<BinderItem> items) {
		for (BinderAction action : actions) {
			action.apply(items);
		}
	}
	
	
	public boolean isEmpty() {
		return actions.isEmpty();
	}

	
	public void clear() {
		actions.clear();
	}	
	
	
	public void load() throws JSONException {
		List<BinderAction> actionList = new ArrayList<BinderAction>();
		
		String actionListData = AdlApplication.getInstance().getProfile().getString("binderActionQueue", null);
		// A missing key yields an empty queue. Malformed JSON throws before the assignment below,
		// so the previous actions stay in place.
		if (actionListData != null) {
			JSONArray actionArray = new JSONArray(actionListData);
			for (int i = 0; i < actionArray.length(); i++) {
				JSONObject actionObject = actionArray.getJSONObject(i);
				BinderAction action = new BinderAction(actionObject);
				actionList.add(action);
			}
		}
		
		actions = actionList;
	}
	
	
	public void save() throws JSONException {
		JSONArray actionArray = new JSONArray();
		
		for (BinderAction action : actions) {
			actionArray.put(action.toJson());
		}
		
		String actionListData = actionArray.toString();
		// Overwrites the whole stored array; an empty queue is written as "[]".
		AdlApplication.getInstance().getProfile().putString("binderActionQueue", actionListData);
	}
}
