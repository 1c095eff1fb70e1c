package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Runs the web search from the search button.
 */
class SearchWebClickListener implements View.OnClickListener {
	final SearchWebActivity activity;

	SearchWebClickListener(SearchWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The search does nothing for an empty or blank query.
		activity.search();
	}
}
