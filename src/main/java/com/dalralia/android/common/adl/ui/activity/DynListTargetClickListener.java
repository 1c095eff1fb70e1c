package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

import org.json.JSONObject;

/**
 * Opens the target of a toolbar item.
 */
class DynListTargetClickListener implements View.OnClickListener {
	final DynListActivity activity;
	/**
	 * The toolbar item's JSON, fixed when the listener is made and opened on every click.
	 */
	final JSONObject item;

	DynListTargetClickListener(DynListActivity activity, JSONObject item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		activity.openTarget(item);
	}
}
