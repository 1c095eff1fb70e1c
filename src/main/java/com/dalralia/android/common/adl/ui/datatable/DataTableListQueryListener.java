/*
 * Forwards each text change and each submit to setSearchQuery, so the list narrows as the user
 * types. A submit also clears the search view's focus. Returning false leaves the default handling
 * to the SearchView.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.widget.SearchView;

class DataTableListQueryListener implements SearchView.OnQueryTextListener {
	final DataTableListActivity listActivity;

	DataTableListQueryListener(DataTableListActivity listActivity) {
		this.listActivity = listActivity;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		this.listActivity.setSearchQuery(newText);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		this.listActivity.setSearchQuery(query);
		this.listActivity.searchView.clearFocus();
		return false;
	}
}
