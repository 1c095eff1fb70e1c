/*
 * Clears the activity's search by passing null to applySearch when the search view closes.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.widget.SearchView;

class CollabSearchCloseListener implements SearchView.OnCloseListener {
	final CollabListActivity activity;

	CollabSearchCloseListener(CollabListActivity activity) {
		this.activity = activity;
	}

	@Override public boolean onClose() {
		this.activity.applySearch(null);
		// Returning false lets the SearchView carry out its default close handling.
		return false;
	}
}
