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
 * Removes one item locally, then tries to merge the change with the remote copy.
 */
class DeleteItemTask extends BackgroundTask {
	private List<BinderItem> items;
  /**
   * The item to remove, fixed when the task is made.
   */
  private BinderItem item;

	public DeleteItemTask(BinderItem item) {
		super();
		this.item = item;
	}

	@Override
	public void doWork() throws IOException, ParserConfigurationException, JSONException, SAXException {
    // The local write and its queued action come first, so the change survives when the merge
    // fails for lack of network.
    BinderStorage.removeItem(item);

		// - attempt to merge changes with remote
		try {
			// Only NoNetworkException is swallowed; other merge failures reach onComplete as an
			// error, with the item already removed locally.
			BinderStorage.mergeRemoteItems();
		}
		catch (NoNetworkException nne) {
			// ignore
		}

    // grab items for updating the screen
    items = BinderStorage.getItems();
	}

	@Override
	public void onComplete(final Activity activity) {
		// Assumes the task was started by a BinderListActivity.
		final BinderListActivity binderListActivity = (BinderListActivity)activity;

		// On success the list shows the merged items; other errors show a message.
		if (getError() == null) {
			binderListActivity.showContent();
			BinderListActivity.showItems(binderListActivity, items);
		}
		else {
			BinderListActivity.showError(binderListActivity, ErrorMessages.messageFor(getError()));
		}
	}
}
