/*
 * Holds the display settings for an RSS list and its items, each with a default: row layout,
 * detail layout, date format, click mode, optional filter, empty-list text and icon. The adapter
 * reads the layout, icon, date format and filter, and the click listener reads the view mode.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.StringResourceIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class RssListConfig {
	private int itemLayout = LayoutResourceIds.list_item_rss;
	private int feedItemLayout = LayoutResourceIds.rss_feed_item;
	private DateFormat dateFormat = new SimpleDateFormat("h:mm a dd/MM/yyyy z");
	// 1 opens the item on click, any other value shows the context menu
	private int viewMode = 2;
	/**
	 * No setter exists here, so it stays null unless a subclass sets it; a null filter makes the
	 * adapter skip filtering.
	 */
	private RssFeedFilter filter;
	private int emptyTextResId = StringResourceIds.rss_feed_empty;
	/**
	 * 0 means no icon; the adapter then hides every image slot when no item has an image URL
	 * either.
	 */
	private int iconResId = DrawableIds.rssicon;
	
	public int getItemLayout() {
		return itemLayout;
	}
	
	public void setItemLayout(int itemLayout) {
		this.itemLayout = itemLayout;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	public int getFeedItemLayout() {
		return feedItemLayout;
	}
	
	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}
	
	public int getViewMode() {
		return viewMode;
	}
	
	public RssFeedFilter getFilter() {
		return filter;
	}
	
	public int getEmptyTextResId() {
		return emptyTextResId;
	}

	public int getIconResId() {
		return iconResId;
	}
}
