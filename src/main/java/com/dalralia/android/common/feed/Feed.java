package com.dalralia.android.common.feed;

/**
 * A parsed feed: its items, and the format it came in (1 for XML, 2 for JSON).
 */
public class Feed {

	/**
	 * 1 for a feed read from XML, 2 for one read from JSON.
	 */
	private final int version;
	private final FeedItem[] items;

	public Feed(int version, FeedItem[] items) {
		this.version = version;
		this.items = items;
	}

	/**
	 * Returns the array itself, not a copy, so changes to it show in the feed.
	 */
	public FeedItem[] getItems() {
		return items;
	}
}
