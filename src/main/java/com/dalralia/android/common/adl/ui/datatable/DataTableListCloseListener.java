/*
 * Clears the list search when the SearchView closes; returning false keeps the SearchView's own
 * close handling.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.widget.SearchView;

class DataTableListCloseListener implements SearchView.OnCloseListener {
	final DataTableListActivity listActivity;

	DataTableListCloseListener(DataTableListActivity listActivity) {
		this.listActivity = listActivity;
	}

	@Override
	public boolean onClose() {
		this.listActivity.setSearchQuery(null);
		return false;
	}
}
