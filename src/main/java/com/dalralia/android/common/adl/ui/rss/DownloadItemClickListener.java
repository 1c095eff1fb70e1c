/*
 * Starts a download of the item currently shown by the detail activity, using that activity's feed
 * actions.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

class DownloadItemClickListener implements View.OnClickListener {
	final ViewRssFeedItemActivity activity;

	DownloadItemClickListener(ViewRssFeedItemActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.feedActions.download(activity.feedItem);
	}
}
