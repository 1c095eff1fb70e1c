package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Clears the search and shows every row again.
 */
class DynListButtonClickListener implements View.OnClickListener {
	final DynListActivity activity;

	DynListButtonClickListener(DynListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.applyQuery(null);
	}
}
