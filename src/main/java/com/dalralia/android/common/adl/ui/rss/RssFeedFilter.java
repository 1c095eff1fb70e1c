package com.dalralia.android.common.adl.ui.rss;

import android.os.Bundle;

import com.dalralia.android.common.feed.FeedItem;

/**
 * Decides which feed items a list shows, given the list's intent extras.
 */
public interface RssFeedFilter {
	/**
	 * True to show the item; extras are the list activity's intent extras.
	 */
	boolean accept(Bundle extras, FeedItem feedItem);
}
