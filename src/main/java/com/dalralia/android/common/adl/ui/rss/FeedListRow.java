package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.feed.FeedItem;

/**
 * One row of a feed list: either a feed item or a category header.
 */
class FeedListRow {
	private FeedItem feedItem;
	private String category;

	FeedListRow(FeedItem feedItem) {
		this.feedItem = feedItem;
	}

	FeedListRow(String category) {
		this.category = category;
	}

	public FeedItem getFeedItem() {
		return feedItem;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Decided by the missing feed item, so a row built with a null feed item also counts as a
	 * category.
	 */
	public boolean isCategory() {
		return feedItem == null;
	}
}
