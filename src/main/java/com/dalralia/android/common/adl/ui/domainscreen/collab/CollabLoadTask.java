/*
 * Loads the collab items of a folder and hands them to the list activity. doWork fills the items
 * list: it reloads the pinned ids, then either walks the folder tree breadth-first through cached
 * listings and pages the merged result itself, or lists a single folder page. It then looks up
 * attachment download statuses. onComplete reads that list and sets it on the activity, retries
 * once after an HTTP 401 when the repository is authenticated, or shows an error message.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpStatusException;

/**
 * Holds the load parameters given to the constructor; items is set only by doWork and read by
 * onComplete.
 */
class CollabLoadTask extends BackgroundTask {
	private CollabRepository repository;
	private List<CollabItem> items;
	private String folderId;
	private int startIndex;
	private int pageSize;
	private boolean recursive;
	private boolean checkCache;
	private boolean retryOnAuth;
	
	public CollabLoadTask(CollabRepository repository, String folderId, int startIndex, int pageSize, boolean recursive, boolean checkCache, boolean retryOnAuth) {
		this.repository = repository;
		this.folderId = folderId;
		this.startIndex = startIndex;
		this.pageSize = pageSize;
		this.recursive = recursive;
		this.checkCache = checkCache;
		this.retryOnAuth = retryOnAuth;
	}

	@Override public void doWork() throws JSONException {
		// Reloading first picks up pin changes written to the profile after the repository was
		// built.
		this.repository.reloadPinnedItems();
		this.items = new ArrayList<CollabItem>();
		
		// A recursive listing is only done when "search-recursive-cached" is 1, and then from the cached list.
		boolean searchRecursive = false;
		// useCache and searchRecursive both stay false unless recursive is requested and the
		// setting is exactly "1"; "true" or a missing value gives a single-folder listing.
		boolean useCache = false;
		if (this.recursive) {
			String searchRecursiveCached = this.repository.getParam("search-recursive-cached");
			useCache = (searchRecursiveCached != null && searchRecursiveCached.equals("1"));
			searchRecursive = useCache;
		}

		if (searchRecursive) {	
			JSONObject listJson;

			// A folder id is queued only if it is neither done nor already waiting, so a folder
			// that shows up twice in the listings, or a cycle, is listed once and the loop ends.
			final Set<String> completedFolderIds = new HashSet<String>();
			final LinkedList<String> searchFolderIds = new LinkedList<String>();
			searchFolderIds.add(this.folderId);
			
			while (!searchFolderIds.isEmpty()) {
				// Taking from the front makes the walk breadth-first: items of the start folder
				// come before those of its subfolders.
				final String folderId = searchFolderIds.removeFirst();
				completedFolderIds.add(folderId);
				
				if (useCache) {
					// Each folder is read with start 0 and page size 0; startIndex and pageSize
					// are applied only to the merged list below.
					listJson = this.repository.listFolder(folderId, 0, 0);
				}
				else {
					listJson = this.repository.listFolderPaged(folderId, 0, 0, this.checkCache);
				}
				// A null listing is skipped, so a folder without a cached response adds nothing
				// instead of failing.
				if (listJson != null) {
					final JSONArray array = listJson.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						final JSONObject subJson = array.getJSONObject(i);
						final CollabItem subItem = new CollabItem(subJson);
						if (subItem.getType().equals("folder")) {
							if (!completedFolderIds.contains(subItem.getId()) && !searchFolderIds.contains(subItem.getId())) {
								searchFolderIds.add(subItem.getId());
							}
						}
						else {
							this.items.add(subItem);
						}
					}
				}
			}

			// Recursive listing complete. Start index and page size (items per page) are applied to the collected items.
			if (this.startIndex > 0) {
				// Example: with 25 items, startIndex 10 and pageSize 10, subList(10, 25) keeps 15
				// items, then subList(0, 10) keeps the original items 10 to 19; startIndex 30
				// gives an empty list.
				if (this.startIndex < this.items.size()) {
					this.items = this.items.subList(this.startIndex, this.items.size());
				}
				else {
					this.items = new ArrayList<CollabItem>();
				}
			}
			if (this.pageSize > 0 && this.pageSize < this.items.size()) {
				this.items = this.items.subList(0, this.pageSize);
			}
		}
		else {
			// Single folder listing with start index and page size (items per page).
			JSONObject listJson;
			if (useCache) {
				listJson = this.repository.listFolder(this.folderId, this.startIndex, this.pageSize);
			}
			else {
				// Here paging is passed through to the request, unlike the recursive branch.
				listJson = this.repository.listFolderPaged(this.folderId, this.startIndex, this.pageSize, this.checkCache);
			}
			if (listJson != null) {
				final JSONArray array = listJson.getJSONArray("items");
				for (int i = 0; i < array.length(); i++) {
					final JSONObject subJson = array.getJSONObject(i);
					final CollabItem subItem = new CollabItem(subJson);
					this.items.add(subItem);
				}
			}
		}
		
		// Look up the download status of all attachments
		CollabItem.prefetchDownloadStatus(this.items);
	}

	@Override public void onComplete(Activity activity) {
		final CollabListActivity listActivity = (CollabListActivity)activity;
		// A null error means doWork finished without an exception.
		if (this.getError() == null) {  // Success
			listActivity.setItems(this.items);
		}
		else if (this.retryOnAuth && this.repository.isAuthenticated() && this.getError() instanceof HttpStatusException && ((HttpStatusException)this.getError()).getStatusCode() == 401) {
			// Retry
			listActivity.load(this.recursive, this.checkCache, false);
		} else {  // Failure
			listActivity.showError(ErrorMessages.messageFor(this.getError()));
		}
	}
}
