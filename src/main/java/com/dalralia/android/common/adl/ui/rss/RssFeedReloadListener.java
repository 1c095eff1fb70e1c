package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

/**
 * Reloads by clearing the search, passing null so every item is shown.
 */
class RssFeedReloadListener implements View.OnClickListener {
	final RssFeedListActivity activity; 

	RssFeedReloadListener(RssFeedListActivity activity) {
			super();
			this.activity = activity;
		}
		
	@Override
	public void onClick(View arg0) {
		activity.showSearchResults(null);
	}
}
