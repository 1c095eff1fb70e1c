package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;

import com.dalralia.android.common.util.DiskCache;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.ResourceCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the JSON of a dynamic list, telling the server whether the device is a tablet. With
 * useCache a copy in the "dynlist" disk cache is used; otherwise the list is fetched anew and
 * the cached copy replaced.
 */
class DynListLoadTask extends BackgroundTask {
	private final String url;
	private final boolean useCache;
	private final boolean largeScreen;
	private JSONObject result;

	DynListLoadTask(String url, boolean useCache, boolean largeScreen) {
		this.url = url;
		this.useCache = useCache;
		this.largeScreen = largeScreen;
	}

	@Override
	public void doWork() throws java.io.IOException, JSONException {
		// The flag follows "&" when the url already has a query, else "?": "a?x=1" becomes
		// "a?x=1&is_tablet=0".
		String requestUrl = url + (url.contains("?") ? "&" : "?") + "is_tablet=" + (largeScreen ? "1" : "0");
		DiskCache cache = (DiskCache) ResourceCache.findByName("dynlist");
		byte[] data;
		if (useCache) {
			// The cache key is the full request url, tablet flag included, so tablet and phone
			// lists are cached apart.
			data = cache.fetch(requestUrl);
		} else {
			data = HttpUtil.getBytes(requestUrl, null);
			cache.put(requestUrl, data);
		}
		result = new JSONObject(new String(data, "UTF-8"));
	}

	@Override
	public void onComplete(Activity activity) {
		DynListActivity list = (DynListActivity) activity;
		if (getError() != null) {
			list.showError(ErrorMessages.messageFor(getError()));
		} else {
			try {
				// Errors while applying the JSON are shown the same way as load errors.
				list.applyJsonData(result);
			} catch (Exception e) {
				list.showError(ErrorMessages.messageFor(e));
			}
		}
	}
}
