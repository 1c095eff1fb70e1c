/*
 * Runs a search when the query is submitted, then clears the search view's focus; text changes
 * alone do nothing.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.widget.SearchView;

class CollabQueryTextListener implements SearchView.OnQueryTextListener {
	final CollabListActivity activity;

	CollabQueryTextListener(CollabListActivity activity) {
		this.activity = activity;
	}

	@Override public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override public boolean onQueryTextSubmit(String query) {
		this.activity.applySearch(query);
		this.activity.searchView.clearFocus();
		// Returning false leaves the SearchView's default submit handling in place.
		return false;
	}
}
