package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Clears the search and shows every entry again.
 */
class ListReloadClickListener implements View.OnClickListener {
	final ListAdlScreenActivity activity;

	ListReloadClickListener(ListAdlScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showResults(null);
	}
}
