/*
 * Turns a feed into list rows for a ListView. filterFeed keeps the items that the current user may
 * see and that pass the config filter and the search query. groupByField puts items without a
 * category first, then one header per category, sorted by name, each followed by its items.
 * updateVisibleCount limits the rows shown to pageSize times pageMultiplier feed items, and a
 * trailing show-more row appears while more rows remain. setFeed and setQuery rebuild the rows and
 * go back to the first page; loadMore adds a page. getView chooses a header, item or show-more
 * view by row type.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Acl;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.feed.Feed;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RssFeedAdapter extends BaseAdapter {
	final RssFeedListActivity activity; 

	private LayoutInflater inflater;
	private Feed feed;
	private List<FeedListRow> items;
	private Bundle savedState;
	/**
	 * When true, the image slot of each row shows a new-item badge instead of the item's own
	 * image.
	 */
	private boolean showNewBadge;
	/**
	 * Milliseconds compared against each item's created time to decide whether the new badge is
	 * shown.
	 */
	private long lastReadTime;
	private int pageSize;
	private String query;
	private String sortKey;
	/**
	 * Number of pages shown so far; setFeed and setQuery reset it to 1, and loadMore increments
	 * it.
	 */
	private int pageMultiplier;
	/**
	 * Number of rows, category headers included, shown before the show-more row.
	 */
	private int visibleCount;
	private RssListConfig config;
	/**
	 * Recomputed on every rebuild; true only when the config has no icon and no item has an image
	 * URL.
	 */
	private boolean hideImages;

	public RssFeedAdapter(RssFeedListActivity activity, Context activityContext, Bundle savedState,
			RssListConfig config, boolean showNewBadge, long lastReadTime,
			int pageSize, String sortKey) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activityContext);
		this.savedState = savedState; 
		this.config = config;
		this.showNewBadge = showNewBadge; 
		this.lastReadTime = lastReadTime;
		this.pageSize = pageSize;
		this.sortKey = sortKey;
		this.pageMultiplier = 1;
		// The items list is still empty here, so hasMoreItems is false until setFeed or setQuery
		// recomputes this count.
		this.visibleCount = pageSize;
		items = new ArrayList<FeedListRow>();
	}
	
	/**
	 * Handles type 0 rows. It inflates a header layout only when the list passes no view to reuse.
	 */
	private View getCategoryView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(LayoutResourceIds.list_item_rss_category, viewGroup, false);
		}
		String categoryName = items.get(position).getCategory();
		TextView titleText = (TextView) view.findViewById(ViewIds.categoryTitleText);
		titleText.setText(categoryName);
		return view;
	}
	
	/**
	 * Rows keep the input order within each category. For example, A with no term, B with term "x"
	 * and C with term "a" become [A, header "a", C, header "x", B]. An empty term counts as no
	 * category.
	 */
	private List<FeedListRow> groupByField(String fieldScheme, List<FeedItem> feedItems) {
		List<FeedItem> noCategoryItems = new ArrayList<FeedItem>();
		Map<String, List<FeedItem>> groupedItems = new HashMap<String, List<FeedItem>>();
		for (FeedItem feedItem: feedItems) {
			String fieldValue = feedItem.getFirstTermByScheme(fieldScheme);
			if ((fieldValue == null) || (fieldValue.equals(""))) {
				noCategoryItems.add(feedItem);
			} else {
				List<FeedItem> currentCategoryItems = groupedItems.get(fieldValue);
				if (currentCategoryItems == null) {
					currentCategoryItems = new ArrayList<FeedItem>();
					groupedItems.put(fieldValue, currentCategoryItems);
				}
				currentCategoryItems.add(feedItem);				
			}
		}

		// Keys are copied into an array so they can be sorted; HashMap iteration order does not
		// matter after Arrays.sort, which uses case-sensitive natural order, so "Z" sorts before
		// "a".
		String[] orderedCategories = new String[groupedItems.size()];
		int p = 0;
		for (String category: groupedItems.keySet()) {
			orderedCategories[p] = category;
			p = p + 1;
		}
		Arrays.sort(orderedCategories);
		
		List<FeedListRow> orderedItems = new ArrayList<FeedListRow>();
		// Uncategorized items come first and get no header row.
		for (FeedItem feedItem: noCategoryItems) {
			orderedItems.add(new FeedListRow(feedItem));
		}
		for (String category: orderedCategories) {
			orderedItems.add(new FeedListRow(category));
			List<FeedItem> currentCategoryItems = groupedItems.get(category);
			for (FeedItem feedItem: currentCategoryItems) {
				orderedItems.add(new FeedListRow(feedItem));
			}
		}
		
		return orderedItems;		
	}

	/**
	 * Fills a type 1 row. Each widget is looked up and skipped if null, so an item layout may
	 * contain any subset of image, title, description, date and author.
	 */
	private View getItemView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(config.getItemLayout(), viewGroup, false);
		}
		FeedItem feedItem = items.get(position).getFeedItem();
		ImageView imageView = (ImageView) view.findViewById(ViewIds.image);
		if (imageView != null) {
			// The reused view is reset to the config icon after cancelImage, so the image of an
			// earlier row does not carry over.
			activity.getImageLoader().cancelImage(imageView);
			imageView.setImageResource(config.getIconResId());
			if (showNewBadge) {
				// A missing created date counts as new. With lastReadTime 1000, an item created at
				// 1500 shows the badge, while one created at 900 is INVISIBLE and keeps its space
				// in the row.
				if ((feedItem.getCreatedDate() == null) || (lastReadTime < feedItem.getCreatedDate().getTime())) {
			        imageView.setVisibility(View.VISIBLE);
					String notificationIcon = AdlApplication.getInstance().getConfig().getParam("notification-icon");		
					if (notificationIcon != null) {
						activity.getImageLoader().displayImage(imageView, notificationIcon);
					}
				} else {
					imageView.setVisibility(View.INVISIBLE);
				}
			} else if (hideImages) {
				imageView.setVisibility(View.GONE);
			} else {
				// With no image URL, the slot keeps the config icon set above.
				if ((feedItem.getImageUrl() != null) && (!feedItem.getImageUrl().equals(""))) {
					imageView.setVisibility(View.VISIBLE);
					activity.getImageLoader().displayImage(imageView, feedItem.getImageUrl());
				}
			}
		}	
				
		DownloadController downloadController = DownloadController.getInstance();
		// Status 1 means the download is complete
		boolean downloaded = (downloadController.getDefaultStatus(feedItem.getLink()) == 1);

		TextView titleText = (TextView) view.findViewById(ViewIds.title);
		TextView descriptionText = (TextView) view.findViewById(ViewIds.description);
		if (titleText != null) {
			String text = feedItem.getTitle();
			// Falls back to the stripped description only when the layout has no description view,
			// so the text is not shown twice.
			if (((text == null) || (text.equals(""))) && (descriptionText == null))  {
				text = StringUtils.stripTags(feedItem.getDescription());
			}
			if ((text != null) && (!text.equals(""))) {
				if (downloaded)
					text = "\u25BC " + text;
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(text);	
			} else {
				titleText.setVisibility(View.GONE);
			}
			
			// The title is grayed when the item has a link, is not downloaded and
			// MediaUtil.isConnected() is false.
			if (feedItem.getLink() != null && !feedItem.getLink().equals("") && !downloaded && !MediaUtil.isConnected()) {
				titleText.setTextColor(Color.GRAY);
			} else {
				titleText.setTextColor(Color.BLACK);
			}
		}

		if (descriptionText != null) {
			if ((feedItem.getDescription() != null) && (feedItem.getDescription().length() > 0)) {
				descriptionText.setVisibility(View.VISIBLE);
				descriptionText.setText(StringUtils.stripTags(feedItem.getDescription()));
			} else {
				descriptionText.setVisibility(View.GONE);
			}			
		}
		
		TextView pubDateText = (TextView) view.findViewById(ViewIds.pubDate);
		if (pubDateText != null) {
			// A parsed published date is preferred and formatted with the config's date format;
			// otherwise the raw published text is shown.
			if (feedItem.getPublishedDate() != null) { 
				pubDateText.setVisibility(View.VISIBLE);
				pubDateText.setText(config.getDateFormat().format(feedItem.getPublishedDate()));		
			} else if (feedItem.getPublishedText() != null){
				pubDateText.setVisibility(View.VISIBLE);
				pubDateText.setText(feedItem.getPublishedText());	
			} else {
				pubDateText.setVisibility(View.GONE);
			}
		}

		TextView authorText = (TextView) view.findViewById(ViewIds.author);
		if (authorText != null) {
			if ((feedItem.getAuthor() != null) && (feedItem.getAuthor().length() > 0)) {
				authorText.setVisibility(View.VISIBLE);
				authorText.setText(feedItem.getAuthor());
			} else {
				authorText.setVisibility(View.GONE);
			}
		}
		
		return view;
	}

	private List<FeedItem> filterFeed(String searchStr) {
		List<FeedItem> filteredItems = new ArrayList<FeedItem>();
		// With no feed set, for example when setQuery runs before the first load, the result is
		// empty.
		if (feed == null) return filteredItems;
		
		if (searchStr != null)
			searchStr = searchStr.trim();
		
		for (FeedItem feedItem : feed.getItems()) {
			// Items the current user may not see are dropped before the config filter and the
			// search are applied.
			Acl requiredAcl = new Acl(feedItem.getFirstTermByScheme("http://www.dalralia.com/acl"));
			if (AdlApplication.getInstance().getUserData().isVisibleTo(requiredAcl)) {
				if ((config.getFilter() != null) && 
						(!config.getFilter().accept(savedState, feedItem))) {
					continue;
				}
				// A trimmed, non-empty query keeps an item if the title, description, author or
				// tags term contains it; a null or blank query keeps every item.
				if (searchStr != null && searchStr.length() > 0) {
					if (!StringUtils.contains(feedItem.getTitle(), searchStr) &&
							!StringUtils.contains(feedItem.getDescription(), searchStr) &&
							!StringUtils.contains(feedItem.getAuthor(), searchStr) &&
							!StringUtils.contains(feedItem.getFirstTermByScheme("http://www.dalralia.com/tags"), searchStr)) {
						continue;
					}					
				}
				filteredItems.add(feedItem);
			}
		}
		return filteredItems;
	}
	
	private View getShowMoreView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(LayoutResourceIds.list_item_rss_show_more, viewGroup, false);
		}
		TextView pageInfoText = (TextView) view.findViewById(ViewIds.pageInfo);
		// Both numbers count rows, category headers included, not just feed items.
		pageInfoText.setText("Total: " + items.size() + ", Remaining: " + (items.size() - visibleCount));
		return view;
	}
	
	/**
	 * A count of 0, from a page size of 0 or an empty list, never shows a show-more row.
	 */
	private boolean hasMoreItems() {
		return (visibleCount > 0) && (visibleCount < items.size());
	}

	/**
	 * Example: pageSize 2, multiplier 1, rows [H1, a, b, H2, c]. H1, a and b are counted and the
	 * loop stops at H2, so visibleCount is 3 and a trailing header is never shown without its
	 * items.
	 */
	private void updateVisibleCount() {
		int requestCount = pageSize * pageMultiplier;
		visibleCount = 0;
		// Only feed item rows count towards the page size
		for (FeedListRow row: items) {
			if (requestCount <= 0) {
				break;
			}
			visibleCount++;
			if (!row.isCategory()) {
				requestCount--;
			}
		}
	}
	
	/**
	 * Header rows have no feed item and are skipped.
	 */
	private boolean hasAnyImage() {
		for (FeedListRow item: items) {
			if ((item.getFeedItem() != null) && (item.getFeedItem().getImageUrl() != null) && (!item.getFeedItem().getImageUrl().equals(""))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts every feed item row after filtering, not only the visible ones.
	 */
	public int countFeedItems() {
		int count = 0;
		for (FeedListRow row: items) {
			if (row.getFeedItem() != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Order matters: rows must be rebuilt before hideImages and the visible count are computed
	 * from them. The stored query is reapplied to the new feed.
	 */
	public void setFeed(Feed feed) {
		this.feed = feed;
		this.pageMultiplier = 1;
		items = groupByField(sortKey, filterFeed(query));
		hideImages = (config.getIconResId() == 0) && (!hasAnyImage()); 
		updateVisibleCount();
		notifyDataSetChanged();
	}

	/**
	 * Only redraws the rows; the rows themselves are not rebuilt.
	 */
	public void onItemChanged(FeedItem feedItem) {
		notifyDataSetChanged();
	}

	/**
	 * The query is kept so that a later setFeed applies it again.
	 */
	public void setQuery(String query) {
		this.query = query;
		this.pageMultiplier = 1;
		items = groupByField(sortKey, filterFeed(query));					
		hideImages = (config.getIconResId() == 0) && (!hasAnyImage()); 
		updateVisibleCount();
		notifyDataSetChanged();		
	}
	
	/**
	 * Rows are unchanged; only the visible count grows by one page.
	 */
	public void loadMore() {
		this.pageMultiplier = this.pageMultiplier + 1;
		updateVisibleCount();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 5 rows with visibleCount 3 gives 4, meaning three rows plus the show-more row;
		// once every row is visible, the count is just the row count.
		return (hasMoreItems())?(visibleCount + 1):items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The check for the show-more row must come first, because the row at visibleCount would
	 * otherwise be typed from the items list.
	 */
	@Override
	public int getItemViewType(int position) {
		// 0: category header, 1: feed item, 2: "show more" row
		if (hasMoreItems() && position == visibleCount)
			return 2;

		return items.get(position).isCategory() ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			view = getCategoryView(position, view, viewGroup);			
			break;
		case 1:
			view = getItemView(position, view, viewGroup);
			break;
		case 2:
			view = getShowMoreView(position, view, viewGroup);
			break;
		default:
			LogUtil.warning(RssFeedListActivity.TAG, "Unknown item type: " + getItemViewType(position));
			break;
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three types from getItemViewType so the list reuses views only within one
		// type.
		return 3;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Category headers cannot be clicked; item and show-more rows can.
		return getItemViewType(position) != 0;
	}
}
