package com.dalralia.android.common.adl.ui.web;

import android.webkit.WebBackForwardList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A copy of the WebView's back/forward list in which the pages the user has dealt with are marked
 * as back targets, so back can skip the redirects in between.
 */
public class WebHistory {

	/**
	 * urls and backTargets always have the same length, one entry per page.
	 */
	private List<String> urls = new ArrayList<String>();
	private List<Boolean> backTargets = new ArrayList<Boolean>();
	/**
	 * -1 while the history is empty.
	 */
	private int currentIndex = -1;

	public WebHistory() {
	}

	/**
	 * Rebuilds a history written by toJson; null gives an empty history.
	 */
	public WebHistory(String json) throws JSONException {
		if (json != null) {
			JSONObject obj = new JSONObject(json);
			JSONArray entries = obj.getJSONArray("entries");
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				urls.add(entry.getString("url"));
				backTargets.add(entry.getBoolean("backTarget"));
			}
			currentIndex = obj.getInt("currentIndex");
		}
	}

	/**
	 * Format: {"entries":[{"url":…,"backTarget":…}],"currentIndex":n}, as read back by
	 * WebHistory(String).
	 */
	public String toJson() throws JSONException {
		JSONArray entries = new JSONArray();
		for (int i = 0; i < urls.size(); i++) {
			JSONObject entry = new JSONObject();
			entry.put("url", urls.get(i));
			entry.put("backTarget", backTargets.get(i).booleanValue());
			entries.put(entry);
		}
		JSONObject obj = new JSONObject();
		obj.put("entries", entries);
		obj.put("currentIndex", currentIndex);
		return obj.toString();
	}

	/**
	 * Takes the entries of the WebView's list; an entry keeps its mark while the same url stays at
	 * the same place.
	 */
	public void syncWith(WebBackForwardList list) {
		List<String> newUrls = new ArrayList<String>();
		List<Boolean> newTargets = new ArrayList<Boolean>();
		for (int i = 0; i < list.getSize(); i++) {
			String url = list.getItemAtIndex(i).getUrl();
			// A mark survives only when the same url is still at the same index. Example: marks on
			// [A, B] and a new list [A, C, B] keep only A's mark.
			boolean target = i < urls.size() && url != null && url.equals(urls.get(i)) && backTargets.get(i).booleanValue();
			newUrls.add(url);
			newTargets.add(target);
		}
		urls = newUrls;
		backTargets = newTargets;
		// The current index is taken from the WebView, not kept from before.
		currentIndex = list.getCurrentIndex();
	}

	public void markLastAsBackTarget() {
		// Does nothing while the history is empty or the index lies outside it.
		if (currentIndex >= 0 && currentIndex < backTargets.size()) {
			backTargets.set(currentIndex, true);
		}
	}

	/**
	 * Steps (negative) from the current page back to the nearest earlier back target, or 0 when
	 * there is none.
	 */
	public int getBackSteps() {
		return rewindBack(true);
	}

	/**
	 * Steps (negative) from the current page back to the nearest back target, or 0 when there is
	 * none; with skipCurrent false a current page that is a back target gives 0.
	 */
	public int rewindBack(boolean skipCurrent) {
		// Example: targets at 1 and 3 and current 3 give -2 with skipCurrent, 0 without.
		int start = skipCurrent ? currentIndex - 1 : currentIndex;
		// Capped at the last entry, so a current index past the list cannot read out of bounds.
		for (int i = Math.min(start, backTargets.size() - 1); i >= 0; i--) {
			if (backTargets.get(i).booleanValue()) {
				return i - currentIndex;
			}
		}
		return 0;
	}
}
