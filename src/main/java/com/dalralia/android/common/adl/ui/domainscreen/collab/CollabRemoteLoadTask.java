/*
 * Loads one page of search results from the repository. doWork reloads pinned items, runs the
 * search with the given query, page, page size and cache flag, turns each object in the response's
 * items array into a CollabItem, and prefetches their download statuses. onComplete passes the
 * page to the activity's updateItems, or handles the error.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpStatusException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CollabRemoteLoadTask extends BackgroundTask {
  private boolean allowRetry;
  private CollabRepository dataSource;
  private String query;
  private int page;
  private int pageSize;
  private boolean checkCache;
  private List<CollabItem> loadedItems;

  public CollabRemoteLoadTask(CollabRepository dataSource, String query, int page, int pageSize, boolean checkCache, boolean allowRetry) {
    this.dataSource = dataSource;
    this.query = query;
    this.page = page;
    this.pageSize = pageSize;
    this.checkCache = checkCache;
    this.allowRetry = allowRetry;
  }

  @Override
  public void doWork() throws JSONException {
    dataSource.reloadPinnedItems();

    // A response without an items array throws JSONException out of doWork before loadedItems is
    // created.
    JSONArray items = dataSource.search(query, page, pageSize, checkCache)
        .getJSONArray("items");

    loadedItems = new ArrayList<CollabItem>();
    for (int i = 0; i < items.length(); i++) {
      JSONObject json = items.getJSONObject(i);
      CollabItem item = new CollabItem(json);
      loadedItems.add(item);
    }

    // get download status for each item
    CollabItem.prefetchDownloadStatus(loadedItems);
  }

  @Override
  public void onComplete(Activity activity) {
    CollabSearchActivity parent = (CollabSearchActivity) activity;
    if (getError() == null) {
      parent.updateItems(loadedItems);
    }
    else if (allowRetry && dataSource.isAuthenticated() && getError() instanceof HttpStatusException && 
        ((HttpStatusException)getError()).getStatusCode() == 401) {
      // unauthorized: search once more, without allowing another retry
      parent.runSearch(false);
    }
    else {
      parent.showError(ErrorMessages.messageFor(getError()));
    }
  }
};
