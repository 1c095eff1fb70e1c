package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.feed.FeedItem;

/**
 * Told by RssItemActions when an action has changed an item, so its row can be redrawn.
 */
public interface RssItemChangeListener {
	/**
	 * Called with the changed item so only its row needs redrawing.
	 */
	void onItemChanged(FeedItem feedItem);
}
