package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Clears the search and shows every entry again.
 */
class ListResetSearchClickListener implements View.OnClickListener {
	final ListAdlScreenActivity activity;

	ListResetSearchClickListener(ListAdlScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showResults(null);
	}
}
