package com.dalralia.android.common.adl.ui.applet;

import android.content.Context;

import com.dalralia.android.common.util.DiskCache;
import com.dalralia.android.common.util.ResourceCache;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide cache of applet selector documents keyed by selector URL, kept in memory and in the
 * "appletSelectors" disk cache, which a cache flush empties.
 */
public class AppletSelectorCache {
	private static final String CACHE_NAME = "appletSelectors";

	private static AppletSelectorCache instance;

	/**
	 * Holds only documents that parsed; reset discards it with the instance.
	 */
	private Map<String, JSONObject> selectors = new HashMap<String, JSONObject>();

	public static synchronized AppletSelectorCache getInstance() {
		if (instance == null) {
			instance = new AppletSelectorCache();
		}
		return instance;
	}

	/**
	 * Must run before getSelector, which looks up the disk cache by name.
	 */
	public static void register(Context context) {
		ResourceCache.register(new DiskCache(context, CACHE_NAME, context.getCacheDir(), -1L, -1L, -1L, true, 1));
	}

	/**
	 * The next getInstance starts with an empty memory layer; this leaves the disk cache as it is.
	 */
	public static synchronized void reset() {
		instance = null;
	}

	/**
	 * The selector document at the URL, fetched once; a reply that is not a JSON object is dropped
	 * from the disk cache and throws.
	 */
	public synchronized JSONObject getSelector(String url) throws JSONException {
		// Synchronized, so callers asking for the same url at once parse it only once.
		JSONObject selector = selectors.get(url);
		if (selector == null) {
			DiskCache diskCache = (DiskCache) ResourceCache.findByName(CACHE_NAME);
			byte[] data = diskCache.fetch(url);
			try {
				selector = new JSONObject(new String(data, StandardCharsets.UTF_8));
			} catch (JSONException e) {
				// Dropping the bad reply lets the next call fetch the url again instead of
				// rereading it.
				diskCache.remove(url);
				throw e;
			}
			selectors.put(url, selector);
		}
		return selector;
	}
}
