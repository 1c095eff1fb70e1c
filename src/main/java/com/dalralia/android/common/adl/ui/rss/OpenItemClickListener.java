/*
 * Opens the item currently shown by the detail activity through that activity's feed actions, for
 * example when a button is tapped.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

class OpenItemClickListener implements View.OnClickListener {
	final ViewRssFeedItemActivity activity;

	OpenItemClickListener(ViewRssFeedItemActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.feedActions.open(activity.feedItem);
	}
}
