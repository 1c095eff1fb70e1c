/*
 * Passes the clicked search entry to openItem. Headers are disabled in the adapter, so clicks
 * arrive only for result entries.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;
import android.widget.AdapterView;

class DataTableSearchItemClickListener implements AdapterView.OnItemClickListener {
	final DataTableSearchActivity searchActivity;

	DataTableSearchItemClickListener(DataTableSearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long idx) {
		DataTableSearchItem item = (DataTableSearchItem) adapterView
				.getItemAtPosition(position);
		this.searchActivity.openItem(item);
	}
}
