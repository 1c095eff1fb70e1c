/*
 * When the item actions report that an item changed, passes the changed item on to the list
 * activity so it can refresh it.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.feed.FeedItem;

class RssFeedActivityItemListener implements RssItemChangeListener {
	final RssFeedListActivity activity; 

	RssFeedActivityItemListener(RssFeedListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemChanged(FeedItem feedItem) {
		activity.refreshFeedItem(feedItem);
	}

}
