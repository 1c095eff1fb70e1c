package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * Opens the target of the tapped row.
 */
class DynListItemClickListener implements AdapterView.OnItemClickListener {
	final DynListActivity activity;

	DynListItemClickListener(DynListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter items are JSONObject rows; a tapped header row is passed on just like an
		// item.
		activity.openTarget((JSONObject) parent.getAdapter().getItem(position));
	}
}
