/*
 * Refreshes pinned state and download status for items already in hand, without searching. doWork
 * reloads pinned items and prefetches each item's download status. onComplete then gives the same
 * list to the activity's setItems, or shows the error message.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

class CollabLocalLoadTask extends BackgroundTask {
  private CollabRepository dataSource;
  private List<CollabItem> items;
  
  public CollabLocalLoadTask(CollabRepository dataSource, List<CollabItem> items) {
    this.dataSource = dataSource;
    this.items = items;
  }

  @Override
  public void doWork() {
    dataSource.reloadPinnedItems();
    
    // get download status for each item
    CollabItem.prefetchDownloadStatus(items);
  }

  @Override
  public void onComplete(Activity activity) {
    CollabSearchActivity parent = (CollabSearchActivity) activity;
    if (getError() == null) {
      parent.setItems(items);
    }
    else {
      parent.showError(ErrorMessages.messageFor(getError()));
    }
  }
};
