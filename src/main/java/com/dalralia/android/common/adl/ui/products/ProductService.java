/*
 * Sends GET requests carrying JSON parameters to the configured endpoint and returns each reply as
 * a JSONArray, with an in-memory cache keyed by the full URL. One lazily created instance is
 * shared; its constructor reads the endpoint, expiry, account and campaign from configuration and
 * throws ServiceException if no endpoint is set. Each request evicts stale entries, then serves
 * from cache or fetches, normalizes and status-checks the reply.
 */
package com.dalralia.android.common.adl.ui.products;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductService {
	private static ProductService instance;
	private static final String TAG = LogUtil.tagFor(ProductService.class);
	
	/**
	 * Keyed by the complete URL, so the same decorator with different params gets separate
	 * entries.
	 */
	private Map<String, TextCache> cache = new HashMap<String, TextCache>(); 
	
	private String serviceEndpoint = 
		AdlApplication.getInstance().getConfigProvider().getProperty("serviceEndpoint");

	private String account;
	private String campaign;
	
	private long expiryMillis;
	protected ProductService() throws ServiceException {
		if (serviceEndpoint == null || serviceEndpoint.equals(""))
			throw new ServiceException("Applet missing serviceEndpoint property");	
		
		String expiryMinutesString = AdlApplication.getInstance().getConfigProvider().getProperty("expiryMinutes");
		int expiryMinutes = 15;
		if (expiryMinutesString != null) {
			try {
				expiryMinutes = Integer.parseInt(expiryMinutesString);
			}
			catch (NumberFormatException e) {
				// keep the default expiry
			}
		}
		// The default of 15 minutes gives 15 * 60 * 1000 = 900000 ms; a non-numeric value keeps
		// that default. The product is computed in int, so values above 35791 minutes overflow.
		expiryMillis = expiryMinutes * 60 * 1000; 
		account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
		campaign = AdlApplication.getInstance().getConfig().getParam("fmapp");
	}
	
	/**
	 * Built on the first call and again after resetInstance, rereading configuration each time.
	 */
	public static ProductService getInstance() throws ServiceException {
		if (instance == null)
			instance = new ProductService();
		return instance;
	}
	
	/**
	 * A reply whose first element has STATUS Failed, in any letter case, becomes an IOException
	 * carrying its DESCRIPTION; an empty array or other shapes pass.
	 */
	private void checkForError(JSONArray responseJson) throws IOException {
		if (responseJson.length() > 0) {
			JSONObject status = responseJson.optJSONObject(0);
			if (status != null) {
				String statusName = status.optString("STATUS");
				if (statusName != null && statusName.equalsIgnoreCase("Failed")) {
					String description = status.optString("DESCRIPTION");
					throw new IOException("JSON-Client: received error: " + description);
				}
			}
		}
	}
	
	
	public static void resetInstance() {
		instance = null;
	}
	
	/**
	 * Removes expired cache entries, including soft ones that have
	 * been garbage collected.
	 */	
	private synchronized void evictExpired() {
		List<String> evictKeys = new ArrayList<String>();
		// An entry is stale when older than expiryMillis or when its soft reference was cleared;
		// keys are collected first because removing inside the entry-set loop would throw
		// ConcurrentModificationException.
		long minTimestamp = System.currentTimeMillis() - expiryMillis;
		for (Map.Entry<String, TextCache> kv : cache.entrySet()) {
			String key = kv.getKey();
			TextCache value = kv.getValue();
			if (value.getReference().get() == null 
					|| value.getTimestamp() < minTimestamp)
				evictKeys.add(key);
		}	
		for (String key : evictKeys) {
			cache.remove(key);
		}
	}
	
	/**
	 * Requests JSON from the product service endpoint.
	 * 
	 * @param urlDecorator the key that identifies the JSON to be retrieved
	 * @param params the parameters
	 * @param caching whether to cache the result
	 * @return the response as a JSON array
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONArray request(String urlDecorator, JSONObject params, boolean caching) 
		throws IOException, JSONException {
		// For example, productJson with params {"allProducts":"ALL"} gives
		// endpoint?productJson=%7B%22allProducts%22%3A%22ALL%22%7D&account=...&campaign=..., each
		// part encoded as UTF-8.
		String url = this.serviceEndpoint + "?"
			+ URLEncoder.encode(urlDecorator, "utf-8")
			+ "=" + URLEncoder.encode(params.toString(), "utf-8")
			+ "&account=" + URLEncoder.encode(account, "utf-8")
			+ "&campaign=" + URLEncoder.encode(campaign, "utf-8"); 
			
		LogUtil.verbose(TAG, "JSON-Client: queueing request. \nURL=" + url + " \n");
    
		JSONArray responseJson = null;

		this.evictExpired();
		
		TextCache cacheEntry = cache.get(url);		
    // The cache is consulted only when caching is requested; a non-caching call always refetches
    // and stores nothing.
    if (caching && cacheEntry != null) {    	
			SoftReference<JSONArray> reference = cacheEntry.getReference();
			if (reference != null)
				responseJson = reference.get();
			LogUtil.verbose(TAG, "JSON-Client: returning cached response. "
        + "\n" + responseJson);
    }
    else {   	
    	String responseString = HttpUtil.getString(url, null);
			LogUtil.verbose(TAG, "JSON-Client: parsing response. "
        + "\n" + responseString);
			    		
			// A reply starting with { becomes a one-element array, so callers read element 0;
			// anything starting with neither { nor [, leading whitespace included, is an
			// IOException.
			if (responseString.startsWith("{")) {
				JSONObject responseObject = new JSONObject(responseString);
				responseJson = new JSONArray();
				responseJson.put(0, responseObject);
			}
			else if (responseString.startsWith("[")) {
				responseJson = new JSONArray(responseString);
			}
			else {
				throw new IOException("JSON-Client: unexpected response: " + responseString);
			}
			
    	checkForError(responseJson);
			
			// Only replies that passed checkForError are stored, so a Failed status is fetched
			// again next time.
			if (caching) {
				synchronized (this) {
					this.cache.put(url, new TextCache(responseJson));
				}
			}
		}
		return responseJson;
	}
}
