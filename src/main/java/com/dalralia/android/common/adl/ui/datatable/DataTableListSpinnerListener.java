/*
 * Applies the value of the selected spinner entry as the list filter, and resets the filter to
 * null when the selection is cleared.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;
import android.widget.AdapterView;

class DataTableListSpinnerListener implements AdapterView.OnItemSelectedListener {
	final DataTableListActivity listActivity;

	DataTableListSpinnerListener(DataTableListActivity listActivity) {
		this.listActivity = listActivity;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,
			long rowId) {
		// The cast requires the spinner's adapter to hold FilterItem objects.
		FilterItem filter = (FilterItem) adapter.getItemAtPosition(position);
		this.listActivity.setFilter(filter.getValue());
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
		this.listActivity.setFilter(null);
	}
}
