/*
 * Background task that syncs the binder with the remote copy, reads the local list and shows it in
 * the activity. When built with showEmptyPrompt true, an empty result also opens the activity's
 * info dialog. On error, a message is shown instead of the list.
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

class RefreshItemsTask extends BackgroundTask {
	private List<BinderItem> items;
	private boolean showEmptyPrompt;

	public RefreshItemsTask(boolean showEmptyPrompt) {
		super();
		this.showEmptyPrompt = showEmptyPrompt;
	}

	@Override
	public void doWork() throws IOException, ParserConfigurationException, JSONException, SAXException {
		// attempt to merge changes with remote
		try {
			BinderStorage.mergeRemoteItems();
		}
		catch (NoNetworkException nne) {
			// ignore
		}
    items = BinderStorage.getItems();
    // Runs on the worker thread, before onComplete, with the same list that is later shown.
    BinderListActivity.refreshItems(items);
	}

	@Override
	public void onComplete(final Activity activity) {
		final BinderListActivity binderListActivity = (BinderListActivity)activity;

		if (getError() == null) {
			binderListActivity.showContent();
			BinderListActivity.showItems(binderListActivity, items);
			// A null list counts as empty here.
			if (showEmptyPrompt && (items == null || items.size() == 0)) {
				binderListActivity.createInfoDialog().show();
			}
		}
		else {
			BinderListActivity.showError(binderListActivity, ErrorMessages.messageFor(getError()));
		}
	}
}
