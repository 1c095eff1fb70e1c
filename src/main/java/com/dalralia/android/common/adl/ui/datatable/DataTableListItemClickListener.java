/*
 * Opens the tapped row by reading its id from the table's row-id column. The read screen is used
 * when the table has a "view" or "read" action, and update is used only when neither exists. With
 * none of the three actions, a tap does nothing.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class DataTableListItemClickListener implements AdapterView.OnItemClickListener {
	final DataTableListActivity listActivity;

	DataTableListItemClickListener(DataTableListActivity listActivity) {
		this.listActivity = listActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long rowId) {
		JSONObject rowData = (JSONObject) this.listActivity.adapter
				.getItem(position);
		// optString returns an empty string when the row lacks the row-id column.
		String id = rowData.optString(this.listActivity.table.getRowId());
		if (this.listActivity.table.hasAction("view")
				|| this.listActivity.table.hasAction("read")) {
			this.listActivity.actions.openRead(id);
		} else if (this.listActivity.table.hasAction("update")) {
			this.listActivity.actions.openUpdate(id);
		}
	}
}
