/*
 * doWork runs the storage calls and leaves the resulting list in a field. onComplete then passes
 * that list to the activity, or shows an error message instead when the work failed.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.Activity;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.NoNetworkException;

/**
 * Clears the binder, merges with the remote copy, then shows the stored items.
 */
class ClearItemsTask extends BackgroundTask {
    private List<BinderItem> items;

    public ClearItemsTask() {
        super();
    }

    @Override
    public void doWork() throws IOException, ParserConfigurationException, JSONException, SAXException {
      BinderStorage.clearItems();
      // A missing network is not treated as an error: the local clear stays in place and the list
      // is still read back for display.
      try {
        BinderStorage.mergeRemoteItems();
      }
      catch (NoNetworkException nne) {
        // ignore
      }
      // Read from local storage after the merge attempt, so it reflects the remote state when the
      // merge succeeded.
      items = BinderStorage.getItems();
    }

    @Override
    public void onComplete(final Activity activity) {
        // The cast assumes the task was run from a BinderListActivity.
        final BinderListActivity binderListActivity = (BinderListActivity)activity;

        if (getError() == null) {
            binderListActivity.showContent();
            BinderListActivity.showItems(binderListActivity, items);
        }
        else {
            BinderListActivity.showError(binderListActivity, ErrorMessages.messageFor(getError()));
        }
    }
}
