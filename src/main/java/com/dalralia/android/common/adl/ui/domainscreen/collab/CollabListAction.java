/*
 * Reloads the collab list off the UI thread and passes the result to the list screen. doWork
 * refreshes pinned items through the repository and prefetches download status for the given
 * items. onComplete then shows the list, or an error message if doWork failed.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

class CollabListAction extends BackgroundTask {
    private CollabRepository repository;
    private List<CollabItem> items;

    public CollabListAction(CollabRepository repository, List<CollabItem> items) {
        this.repository = repository;
        this.items = items;
    }

    @Override
    public void doWork() {
        repository.reloadPinnedItems();

        CollabItem.prefetchDownloadStatus(items);
    }

    @Override
    public void onComplete(Activity triggerActivity) {
        // The cast assumes the task was started from a CollabListActivity; any other activity
        // makes this throw ClassCastException.
        CollabListActivity activity = (CollabListActivity)triggerActivity;
        if (getError() == null) {
            // No errors, show the list
            activity.setItems(items);
        } else {
            // An error occurred, report it
            activity.showError(ErrorMessages.messageFor(getError()));
        }
    }
}
