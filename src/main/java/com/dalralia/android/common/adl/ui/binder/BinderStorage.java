/*
 * Stores the binder as a JSON array string under the key binderJSON in the local profile and syncs
 * it with a remote copy read from the user data. Each local change (add, remove, clear) is applied
 * to the local list and also recorded in an action queue. mergeRemoteItems later replays that
 * queue over the remote list, pushes the result back and makes it the new local list. One static
 * lock serialises the changes and merges in this class, so two of them cannot interleave.
 */
package com.dalralia.android.common.adl.ui.binder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.SAXException;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.LogUtil;

public class BinderStorage {
	private static final String logTag = LogUtil.tagFor(BinderStorage.class);

	private static final Object lock = new Object();

	/**
	 * Skips and logs any entry that is not a JSON object, so one bad entry does not lose the rest.
	 */
	private static List<BinderItem> parseItems(final JSONArray json) {
		List<BinderItem> items = new ArrayList<BinderItem>(json.length());
		if (json != null) {
			for (int i = 0; i < json.length(); i++) {
				try {
					items.add(new BinderItem(json.getJSONObject(i)));
				}
				catch (JSONException e) {
					LogUtil.verboseWithCause(logTag, "Binder item #" + i + " is not in a valid JSON format.  Ignoring.", e);
				}
			}
		}
		return items;
	}

	public static void clearItems() throws JSONException {
		runOperation(new BinderAction(3, null));
	}

	public static void addItem(final BinderItem item) throws JSONException {
		runOperation(new BinderAction(1, item));
	}

	/**
	 * Records the action in the queue, applies it to the stored local list, and saves the list
	 * before the queue, all under the lock.
	 */
	private static void runOperation(final BinderAction action) throws JSONException {
		synchronized (lock) {
			BinderActionQueue queue = new BinderActionQueue();
			queue.add(action);
			List<BinderItem> items = loadLocalItems();
			action.apply(items);
			saveLocalItems(items);
			queue.save();
		}
	}

	private static void saveLocalItems(final List<BinderItem> items) throws JSONException {
		JSONArray json = toJsonArray(items);
		AdlApplication.getInstance().getProfile().putString("binderJSON", json.toString());
	}

	/**
	 * The remote list is the base here. Queued local actions are replayed on it and pushed only
	 * when there are any. Either way the local copy is replaced with the result, so local changes
	 * carry over only through the queue.
	 */
	public static void mergeRemoteItems() throws IOException, ParserConfigurationException, JSONException, SAXException {
		synchronized (lock) {
			// Refresh user data
			AdlApplication.getInstance().refreshUserData();
			List<BinderItem> items = loadSavedItems();
			BinderActionQueue queue = new BinderActionQueue();
			if (!queue.isEmpty()) {
				// Apply the local action queue on this state
				queue.applyActions(items);
				queue.clear();
				// Push the state out to the remote
				pushRemoteItems(items);
				// And clear the queue only if this action completed
				queue.save();
			}
			// Save the local items from the new remote state
			saveLocalItems(items);
		}
	}

	public static void removeItem(final BinderItem item) throws JSONException {
		runOperation(new BinderAction(2, item));
	}

	private static void pushRemoteItems(final List<BinderItem> items) throws JSONException {
		// A one-entry settings map, so only binderJSON is sent.
		Map<String, String> m = new HashMap<String, String>();
		JSONArray json = toJsonArray(items);
		m.put("binderJSON", json.toString());
		AdlApplication.getInstance().saveSettings(m, false);
	}

	public static List<BinderItem> getItems() {
		return loadLocalItems();
	}

	private static JSONArray toJsonArray(final List<BinderItem> items) throws JSONException {
		JSONArray json = new JSONArray();
		if (items != null) {
			for (BinderItem item : items) {
				json.put(item.toJson());
			}
		}
		return json;
	}

	/**
	 * Returns an empty list when nothing is stored or the stored text is not a JSON array, so
	 * callers never get null.
	 */
	private static List<BinderItem> loadLocalItems() {
		final String s = AdlApplication.getInstance().getProfile().getString("binderJSON", null);
		List<BinderItem> items;

		if (s != null) {
			JSONArray json = null;

			try {
				json = new JSONArray(s);
			}
			catch (JSONException jsonException) {
				LogUtil.verboseWithCause(logTag, "Local binder items are not in a valid JSON format.  Ignoring.", jsonException);
				return new ArrayList<BinderItem>();
			}

			items = parseItems(json);
		}
		else {
			items = new ArrayList<BinderItem>();
		}

		return items;
	}

	/**
	 * Same parsing as loadLocalItems, but reads the binderJSON entry of the user data map, which
	 * mergeRemoteItems refreshes just before calling this.
	 */
	private static List<BinderItem> loadSavedItems() {
		final String s = AdlApplication.getInstance().getUserDataMap().get("binderJSON");
		List<BinderItem> items;

		if (s != null) {
			JSONArray json = null;

			try {
				json = new JSONArray(s);
			}
			catch (JSONException jsonException) {
				LogUtil.verboseWithCause(logTag, "Saved binder items are not in a valid JSON format.  Ignoring.", jsonException);
				return new ArrayList<BinderItem>();
			}

			items = parseItems(json);
		}
		else {
			items = new ArrayList<BinderItem>();
		}

		return items;
	}
}
