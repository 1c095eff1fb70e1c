package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Clears the search and shows every row again.
 */
class DynListResetSearchClickListener implements View.OnClickListener {
	final DynListActivity activity;

	DynListResetSearchClickListener(DynListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The query is cleared with null rather than an empty text.
		activity.applyQuery(null);
	}
}
