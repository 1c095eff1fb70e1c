package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

/**
 * Resets the search, passing null so every item is shown.
 */
class RssResetSearchClickListener implements View.OnClickListener {
	final RssFeedListActivity activity; 

	RssResetSearchClickListener(RssFeedListActivity activity) {
			super();
			this.activity = activity;
		}
		
	@Override
	public void onClick(View arg0) {
		// A null query clears the search, so the full list is shown again.
		activity.showSearchResults(null);
	}
}
