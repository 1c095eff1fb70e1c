/*
 * Wraps a DomainScreen client for one collab screen. It reads the screen's settings (allowed
 * types, enabled features, document target, pinning and background sync switches), builds
 * name-value parameter lists for the list, search, comment, content and create requests, and keeps
 * per-screen state in the application profile. Profile keys include the client's parameter prefix,
 * so pins, sync times and sync versions of different screens stay apart. The constructor loads
 * types, features, doc target and pinned ids once. Each create method clears the client cache
 * after its request returns.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.domainscreen.DomainScreen;
import com.dalralia.android.common.adl.ui.oauth.OAuthClient;
import com.dalralia.android.common.util.DateUtils;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

/**
 * Contains all access and storage operations for a Collaboration View.
 */
public class CollabRepository {
	private static final String logTag = LogUtil.tagFor(CollabRepository.class);
	
	/**
	 * Every setting lookup and service request goes through this client.
	 */
	private DomainScreen client;
	/**
	 * Allowed types in configured order; joined with commas into the types parameter of list and
	 * search requests.
	 */
	private List<String> types;
	private Set<String> features;
	private String docTarget;
	/**
	 * Pinned item ids in insertion order, which is also the order written back to the profile.
	 */
	private Set<String> pinnedItems;
	
	public CollabRepository(Screen screen) throws ServiceException {
		String paramPrefix = screen.getParam("param-prefix");
		// A missing or empty param-prefix falls back to the screen type plus "-", so a screen of
		// type "x" gets the prefix "x-".
		if (paramPrefix == null || paramPrefix.equals("")) { paramPrefix = screen.getType() + "-"; }
		this.client = new DomainScreen(screen, paramPrefix);
		
		// These loaders read settings through this.client, so they must run after the client is
		// created.
		this.loadTypes();
		this.loadFeatures();
		this.loadDocTarget();
		this.loadPinnedItems();
	}
	
	// Resets all stored collab last sync times
	public static void clearLastSyncTimes() {
		// The prefix match zeroes the last-sync time of every screen and folder, not just this
		// one; keys are set to 0, not removed, and the prefix must match the one built in
		// getLastSyncTime and setLastSyncTime exactly.
		for (String key : AdlApplication.getInstance().getProfile().getKeys()) {
			if (key.startsWith("collab-last-sync-timw-")) {
				AdlApplication.getInstance().getProfile().putLong(key, 0L);
			}
		}
	}
	
	// From parameter, list "types" of allowed collab types (default folder, document, discussion)
	@SuppressLint("DefaultLocale") private void loadTypes() {
		String typesList = this.getParam("types");
		if (typesList == null || typesList.equals("")) {
			this.types = new ArrayList<String>();
			this.types.add("folder");
			this.types.add("document");
			this.types.add("discussion");
		}
		else {
			// The list is lower-cased before splitting on commas, so "Folder,Document" allows
			// "folder" and "document"; isTypeAllowed compares exactly, so callers must pass
			// lower-case types.
			this.types = StringUtils.split(typesList.toLowerCase(), ",", true);
		}
	}
	
	/**
	 * For example, types folder and document give "folder,document".
	 */
	private String typesParam() {
		return StringUtils.join(this.types, ',');
	}
	
	// From parameter, list "features" of allowed collab features (default comments, update)
	private void loadFeatures() {
		String featuresList = this.getParam("features");
		this.features = new HashSet<String>();
		// Features keep their case, unlike types, so isFeatureEnabled matches them exactly as
		// configured.
		if (featuresList == null || featuresList.equals("")) {
			featuresList = "comments,update";
		}
		for (String feature : StringUtils.split(featuresList, ",", true)) {
			this.features.add(feature);
		}
	}
	
	private void loadDocTarget() {
		this.docTarget = this.getParam("doc-target");
		if (this.docTarget == null || this.docTarget.equals("")) {
			this.docTarget = "detail";
		}
	}
	
	/**
	 * Pinned ids are stored per screen as a JSON array string under "collab-pinned-" plus the
	 * prefix; a malformed value is logged and keeps the ids added before the error, or none if the
	 * string is not an array at all.
	 */
	private void loadPinnedItems() {
		String key = "collab-pinned-" + this.client.getParamPrefix();
		String pinned = AdlApplication.getInstance().getProfile().getString(key, null);
		this.pinnedItems = new LinkedHashSet<String>();
		if (pinned != null) {
			try {
				JSONArray array = new JSONArray(pinned);
				for (int i = 0; i < array.length(); i++) {
					this.pinnedItems.add(array.getString(i));
				}
			} catch (JSONException ex) {
				LogUtil.verboseWithCause(logTag, "Error parsing pinned items", ex);
			}
		}
	}
	
	/**
	 * Writes the whole set back in iteration order, under the same key that loadPinnedItems reads.
	 */
	private void savePinnedItems() {
		JSONArray array = new JSONArray();
		for (String id : this.pinnedItems) {
			array.put(id);
		}
		String key = "collab-pinned-" + this.client.getParamPrefix();
		String value = array.toString();
		AdlApplication.getInstance().getProfile().putString(key, value);
	}
	
	// Allowed types and enabled features come from the screen parameters.
	public boolean isTypeAllowed(String type) {
		return this.types.contains(type);
	}
	
	public boolean isFeatureEnabled(String feature) {
		return this.features.contains(feature);
	}
	
	public String getDocTarget() {
		return this.docTarget;
	}
	
	// Simple accessor for parameters
	public String getParam(String name) {
		return this.client.getSetting(name);
	}
	
	/** Enable User Bookmarking (pinned) of items in the collab folder.
	 * Enabled or disabled through configuration. */
	public boolean isPinningEnabled() {
		String value = this.client.getSetting("enable-pinning");
		// Only the exact string "1" enables pinning; "true" or a missing setting counts as off.
		return (value != null && value.equals("1"));
	}
	
	public boolean isPinned(String itemId) {
		synchronized(this.pinnedItems) {
			return this.pinnedItems.contains(itemId);
		}
	}
	
	public void reloadPinnedItems() {
		synchronized(this.pinnedItems) {
			this.loadPinnedItems();
		}
	}
	
	public void setPinned(String itemId, boolean isPinned) {
		synchronized(this.pinnedItems) {
			// The profile is written only when the pin state actually changes, so repeated calls
			// with the same value store nothing.
			if (isPinned != this.pinnedItems.contains(itemId)) {
				if (isPinned) {
					this.pinnedItems.add(itemId);
				} else {
					this.pinnedItems.remove(itemId);
				}
				this.savePinnedItems();
			}
		}
	}
	
	public void togglePinned(String itemId) {
		synchronized(this.pinnedItems) {
			// isPinned and setPinned lock the same set again on this thread; Java monitors are
			// reentrant, so the nested synchronized blocks do not deadlock.
			this.setPinned(itemId, !this.isPinned(itemId));
		}
	}
	
	/**
	 * Background sync is enabled through the "enable-background-sync" parameter.
	 */
	public boolean isBackgroundSyncEnabled() {
		final String value = this.getParam("enable-background-sync");
		return (value != null && value.equals("1"));
	}
	
	// Last sync time of a folder; 0 when the stored sync version differs from the configured one.
	public long getLastSyncTime(String folderId) {
		final String backgroundSyncVersion = this.getParam("background-sync-version");
		
		// With a background-sync-version configured, a stored version that differs or is missing
		// gives 0, as if the folder had never synced; for example, configured "2" and stored "1"
		// return 0, which listFolderIdsAfter treats as no time limit.
		if (backgroundSyncVersion != null && !backgroundSyncVersion.equals("")) {
			final String syncVersionStoredKey = "collab-sync-version-" + this.client.getParamPrefix() + folderId;
			final String storedSyncVersion = AdlApplication.getInstance().getProfile().getString(syncVersionStoredKey, "");
			if (!backgroundSyncVersion.equals(storedSyncVersion)) {
				return 0;
			}
		}
		
		// The last time is stored per screen and folder ID.
		final String lastSyncTimeStoredKey = "collab-last-sync-timw-" + this.client.getParamPrefix() + folderId;
		return AdlApplication.getInstance().getProfile().getLong(lastSyncTimeStoredKey, 0L);
	}
	
	public void setLastSyncTime(String folderId, long syncTime) {
		// The last time is stored per screen and folder ID.
		final String lastSyncTimeStoredKey = "collab-last-sync-timw-" + this.client.getParamPrefix() + folderId;
		AdlApplication.getInstance().getProfile().putLong(lastSyncTimeStoredKey, syncTime);
		
		// Storing the sync version used for storing the last sync time.
		final String backgroundSyncVersion = this.getParam("background-sync-version");
		if (backgroundSyncVersion != null && !backgroundSyncVersion.equals("")) {
			final String syncVersionStoredKey = "collab-sync-version-" + this.client.getParamPrefix() + folderId;
			
			AdlApplication.getInstance().getProfile().putString(syncVersionStoredKey, backgroundSyncVersion);
		}
	}
	
	public OAuthClient getCredentials() {
		return this.client.getOauth();
	}
	
	public boolean isAuthenticated() {
		return this.client.isOauthEnabled();
	}
	
	/**
	 * Both account accessors return null when the client has no Adl object; the id comes from
	 * getName and the name from getKey.
	 */
	public String getAccountId() {
		return this.client.getAdl() != null ? this.client.getAdl().getName() : null;
	}
	
	/**
	 * For example, the prefix "x-" gives "collab-x-".
	 */
	public String getCacheKeyPrefix() {
		return "collab-" + this.client.getParamPrefix();
	}
	
	public String getAccountName() {
		return this.client.getAdl() != null ? this.client.getAdl().getKey() : null;
	}
	
	// Collaboration service interface calls are wrapped in "DomainScreen" content client.
	public JSONObject readComments(String id, String type) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null id or type is sent as an empty string, as in all the request builders below.
		params.add(new BasicNameValuePair("id", (id == null ? "" : id)));
		params.add(new BasicNameValuePair("type", (type == null ? "" : type)));
		// Unlike readCommentsPaged, this only reads the cached response and does not call
		// requestJson.
		return this.client.readCachedJson("readComments", params);
	}
	
	public JSONObject readContent(String id, String type, boolean checkCache) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", (id == null ? "" : id)));
		params.add(new BasicNameValuePair("type", (type == null ? "" : type)));
		// checkCache is passed through; the last flag is true here, as for listing and search, and
		// false for listFolderIdsAfter and the create calls.
		return this.client.requestJson("readContent", params, checkCache, true);
	}
	
	/*
	 * Client interface call wrapper that gets one page of folder content.
	 * The returned JSONObject holds the page's collab items under "items".
	 */
	public JSONObject listFolder(String folder, int startIndex, int pageSize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("folder", (folder == null ? "" : folder)));
		params.add(new BasicNameValuePair("types", this.typesParam()));
		params.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
		params.add(new BasicNameValuePair("pageSize", Integer.toString(pageSize)));
		// Used for cached recursive listing; reads only the cached response, unlike
		// listFolderPaged.
		return this.client.readCachedJson("list", params);
	}
	
	/**
	 * Same parameters as listFolder, but sent through requestJson with the caller's checkCache
	 * flag.
	 */
	public JSONObject listFolderPaged(String folder, int startIndex, int pageSize, boolean checkCache) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("folder", (folder == null ? "" : folder)));
		params.add(new BasicNameValuePair("types", this.typesParam()));
		params.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
		params.add(new BasicNameValuePair("pageSize", Integer.toString(pageSize)));
		return this.client.requestJson("list", params, checkCache, true);
	}
	
	/*
	 * Client interface call wrapper that queries matched collaboration items for search terms.
	 */
	public JSONObject search(String query, int startIndex, int pageSize, boolean checkCache) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The query takes the place of the folder; types and paging are sent as for a folder
		// listing.
		params.add(new BasicNameValuePair("query", (query == null ? "" : query)));
		params.add(new BasicNameValuePair("types", this.typesParam()));
		params.add(new BasicNameValuePair("startIndex", Integer.toString(startIndex)));
		params.add(new BasicNameValuePair("pageSize", Integer.toString(pageSize)));
		return this.client.requestJson("search", params, checkCache, true);
	}
	
	// Reads the comments of an item, optionally bypassing the cache.
	public JSONObject readCommentsPaged(String id, String type, boolean checkCache) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", (id == null ? "" : id)));
		params.add(new BasicNameValuePair("type", (type == null ? "" : type)));
		return this.client.requestJson("readComments", params, checkCache, true);
	}
	
	// Lists the ids inside a folder, limited to changes after the given time when it is not 0.
	public JSONObject listFolderIdsAfter(String folder, long timestamp) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("folder", (folder == null ? "" : folder)));
		// A timestamp of 0 means no lower bound, and afterTime is left out entirely.
		if (timestamp != 0L) {
			// The time is sent formatted by DateUtils.formatIso8601, not as epoch milliseconds.
			params.add(new BasicNameValuePair("afterTime", DateUtils.formatIso8601(new Date(timestamp), true)));
		}

		// Both flags are false, unlike the listing calls.
		return client.requestJson("listInnerFolderIds", params, false, false);
	}

	@SneakyThrows
	public String createComment(String id, String type, String body, String bodyType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", (id == null ? "" : id)));
		params.add(new BasicNameValuePair("type", (type == null ? "" : type)));
		params.add(new BasicNameValuePair("body", (body == null ? "" : body)));
		params.add(new BasicNameValuePair("bodyType", (bodyType == null ? "" : bodyType)));
		JSONObject json = this.client.requestJson("createComment", params, false, false);
		
		// The client cache is cleared as soon as the request returns, even if the response then
		// has no id.
		this.client.clearCache();
		return json.getString("id");
	}
	
	@SneakyThrows
	public String createDiscussion(String folder, String title, String body, String bodyType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("folder", (folder == null ? "" : folder)));
		params.add(new BasicNameValuePair("title", (title == null ? "" : title)));
		params.add(new BasicNameValuePair("body", (body == null ? "" : body)));
		params.add(new BasicNameValuePair("bodyType", (bodyType == null ? "" : bodyType)));
		JSONObject json = this.client.requestJson("createDiscussion", params, false, false);
		
		this.client.clearCache();
		return json.getString("id");
	}
	
	@SneakyThrows
	public String createDocument(String folder, String title, String body, String bodyType, String fileName) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("folder", (folder == null ? "" : folder)));
		params.add(new BasicNameValuePair("title", (title == null ? "" : title)));
		params.add(new BasicNameValuePair("body", (body == null ? "" : body)));
		params.add(new BasicNameValuePair("bodyType", (bodyType == null ? "" : bodyType)));
		
		JSONObject json;
		// Without a file name the document is created by a plain request; with one, the same
		// parameters are sent in a multipart upload with the file under "attachmentFile".
		if (fileName == null || fileName.equals("")) {
			json = this.client.requestJson("createDocument", params, false, false);
		}
		else {
			json = this.client.uploadMultipart("createDocument", params, "attachmentFile", fileName);
		}
		
		this.client.clearCache();
		return json.getString("id");
	}
}
