/*
 * Routes list taps by row type. In view-only mode or view mode 1, a feed item opens directly, but
 * only if it is streamable; otherwise its context menu is shown. The show-more row asks the
 * activity for another page, and anything else is logged.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.util.LogUtil;

class RssFeedItemClickListener implements AdapterView.OnItemClickListener {
	final RssFeedListActivity activity; 

	RssFeedItemClickListener(RssFeedListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	long id) {
		int viewType = activity.feedAdapter.getItemViewType(position);
		switch (viewType) {
		case 1: // feed item
			// Items that are not streamable, for example already downloaded or needing
			// authentication, do nothing in this mode.
			if (activity.viewOnly || activity.feedConfig.getViewMode() == 1) {
				FeedItem item = ((FeedListRow) activity.feedAdapter.getItem(position)).getFeedItem();					
				if (activity.feedActions.isStreamable(item)) {
					activity.feedActions.open(item);
				}
			} else {
				parent.showContextMenuForChild(view);
			}
			break;
		case 2: // "show more" row
			activity.showMore();					
			break;
		default:
			LogUtil.warning(RssFeedListActivity.TAG, "Unknown item type: " + activity.feedAdapter.getItemViewType(position));
			break;
		}
	}
}
