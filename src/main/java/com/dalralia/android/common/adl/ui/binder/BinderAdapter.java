/*
 * Feeds a list view with binder items, keeping the full list and a filtered copy that the adapter
 * calls read from. setItems and setFilter both rerun the filter over the full list and notify the
 * view, so the two lists stay in step. The constructor runs the filter once with no filter, so the
 * filtered copy exists before the first getCount. getView binds each row from one item: an icon,
 * the title, the detail with tags removed, icon-font indicators, and a status line built from the
 * item's download figures.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.StringResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.StringUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class BinderAdapter extends BaseAdapter {
	final BinderListActivity activity;
	private LayoutInflater inflater;
	/**
	 * Full list as last passed to setItems; it is null until then.
	 */
	private List<BinderItem> items;
	/**
	 * Always a fresh list built by filterItems, so it is never null after the constructor;
	 * positions passed to getItem and getView index this list, not the full one.
	 */
	private List<BinderItem> filteredItems;
	/**
	 * Kept so that setItems can reapply the current search to a new list.
	 */
	private String filter;

	/**
	 * Medium-style formats for the device default locale, built once and reused for every row.
	 */
	private DateFormat timeFormat;
	private DateFormat dateFormat;

	public BinderAdapter(final BinderListActivity activity, final Context context) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);

		timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    applyFilter(null);
	}

 	/**
 	 * Builds a small HTML string of icon-font glyphs and parses it into a Spanned. A lock glyph is
 	 * added when the item is secure, then at most one glyph by download state: 3 gives the
 	 * spinner, 1 the download glyph, 4 the download glyph in orange, and any other state adds
 	 * nothing. Trimming drops the trailing space, so an item with no indicators yields an empty
 	 * Spanned, which getView uses to hide the view.
 	 */
 	private Spanned buildIndicators(BinderItem item)
	{
		String indicators = "";

		if (item.isSecure())
		{
			indicators = "<span>" + activity.getResources().getString(StringResourceIds.fa_lock) + "</span> ";
		}

    int downloadState = item.getDownloadState();

    if (downloadState == 3)
    {
      indicators = indicators + "<span>" + activity.getResources().getString(StringResourceIds.fa_spinner) + "</span> ";
    }
    else if (downloadState == 1)
    {
      indicators = indicators + "<span>" + activity.getResources().getString(StringResourceIds.fa_download) + "</span> ";
    }
    else if (downloadState == 4)
    {
      indicators = indicators + "<font color=\"#ff9966\">" + activity.getResources().getString(StringResourceIds.fa_download) + "</font> ";
    }

		return Html.fromHtml(indicators.trim());
  }

	/**
	 * Shows only the time for a timestamp on today's calendar date, and only the date otherwise.
	 * Both day-of-year and year must match, so the same day a year earlier shows a date. Zero
	 * means no timestamp and gives an empty string.
	 */
	private String formatTime(final long time)
	{
		if (time == 0) {
			return "";
		}
		Calendar nowCal = Calendar.getInstance();
		Calendar itemCal = Calendar.getInstance();
		itemCal.setTimeInMillis(time);

		if (itemCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)
				&& itemCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) {
			return timeFormat.format(itemCal.getTime());
		}
		else {
			return dateFormat.format(itemCal.getTime());
		}
	}

	/**
	 * Returns a new list. When the filter is non-empty it holds the items whose title or detail
	 * contains the trimmed filter; when the filter is null or empty it holds every item; when the
	 * source is null it is empty. The source list is not modified.
	 */
	private List<BinderItem> filterItems(final List<BinderItem> srcItems, final String filter) {
		List<BinderItem> destItems = new ArrayList<BinderItem>();

		if (srcItems != null) {
			if (filter != null && filter.length() > 0) {
				String normalFilter = filter.trim();
				for (BinderItem srcItem : srcItems) {
					if (StringUtils.contains(srcItem.getTitle(), normalFilter)
							|| StringUtils.contains(srcItem.getDetail(), normalFilter)) {
						destItems.add(srcItem);
					}
				}
			} else {
        for (BinderItem srcItem : srcItems) {
          destItems.add(srcItem);
        }
      }
		}

		return destItems;
	}

	/**
	 * Joins the formatted modification time and the size with " - ", leaving out the time when it
	 * is zero and the size when it is not positive, so the result may be empty. Sizes under 1024
	 * show in bytes, sizes under 1 MiB show in KB rounded up, and larger ones show in MB to one
	 * decimal in the default locale. For example, 1536 bytes gives (1536 + 1023) / 1024 = 2 KB,
	 * and 3670016 bytes gives 3.5 MB.
	 */
	private String buildStatusText(final BinderItem item) {
		String statusText = "";

		long lastModified = item.getLastModified();
		if (lastModified != 0) {
			statusText = statusText + formatTime(lastModified);
		}

		long totalBytes = item.getTotalBytes();
		if (totalBytes > 0) {
			String sizeText;
			if (totalBytes < 1024) {
				sizeText = totalBytes + " B";
			}
			else if (totalBytes < 1024 * 1024) {
				sizeText = ((totalBytes + 1023) / 1024) + " KB";
			}
			else {
				sizeText = String.format("%.1f", (float)totalBytes / (1024 * 1024)) + " MB";
			}

			if (statusText.length() > 0) {
				statusText = statusText + " - ";
			}

			statusText = statusText + sizeText;
		}
		return statusText;
	}

	/**
	 * Rebuilds the filtered list and tells the list view to redraw; it does not store the filter,
	 * which setFilter does.
	 */
	private void applyFilter(final String filter) {
		this.filteredItems = filterItems(items, filter);
		notifyDataSetChanged();
	}

	public String getFilter() {
		return this.filter;
	}

	public void setFilter(final String filter) {
		this.filter = filter;
		applyFilter(filter);
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, then filters it with the current
	 * search.
	 */
	public void setItems(final List<BinderItem> items) {
		this.items = items;
		applyFilter(this.filter);
	}

	public List<BinderItem> getItems() {
		return this.items;
	}

	public boolean hasItems() {
		return this.items != null && items.size() > 0;
	}

	/**
	 * Scans the full list, not the filtered one, and returns false when the list is null or empty.
	 */
	public boolean hasUnsecuredItem() {
		if (this.items != null) {
			for (BinderItem item : this.items) {
				if (!item.isSecure()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as hasUnsecuredItem with the test reversed; both can be true for a mixed list.
	 */
	public boolean hasSecuredItem() {
		if (this.items != null) {
			for (BinderItem item : this.items) {
				if (item.isSecure()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the filter or the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// A row is inflated only when the list has no recycled view to reuse. Each view below has
		// its visibility set in both branches, so a recycled row does not show the former item's
		// parts.
		if (convertView == null) {
			view = inflater.inflate(LayoutResourceIds.list_item_binder, parent, false);
		}
		else {
			view = convertView;
		}

		final BinderItem item = (BinderItem) getItem(position);

		ImageView imageView = (ImageView) view.findViewById(ViewIds.image);
		String icon = item.getIcon();
		// An item with no icon of its own gets one looked up from the MIME type of its link. If
		// that also yields nothing, the image is made INVISIBLE, which keeps its space so rows
		// stay aligned.
		if (icon == null || icon.equals("")) {
			icon = MediaUtil.iconForMimeType(MediaUtil.mimeTypeOf(item.getLink()));
		}
		if (icon != null && !icon.equals("")) {
			imageView.setVisibility(View.VISIBLE);
			activity.getImageLoader().displayImage(imageView, icon);
		}
		else {
			imageView.setVisibility(View.INVISIBLE);
		}

		TextView titleView = (TextView) view.findViewById(ViewIds.title);
		if (item.getTitle() != null && !item.getTitle().equals("")) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(item.getTitle());
		}
		else {
			titleView.setVisibility(View.GONE);
			titleView.setText("");
		}

		TextView descriptionView = (TextView) view.findViewById(ViewIds.description);
		if (item.getDetail() != null && !item.getDetail().equals("")) {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(StringUtils.stripTags(item.getDetail()));
		}
		else {
			descriptionView.setVisibility(View.GONE);
		}

		TextView indicatorsView = (TextView)view.findViewById(ViewIds.indicators);
		Spanned indicators = buildIndicators(item);
		if (indicators.length() > 0)
		{
			// The icon-font typeface is needed because the indicator text is made of glyphs from
			// that font.
			indicatorsView.setTypeface(AdlApplication.getInstance().getTypeface("fontawesome-webfont.ttf"));
			indicatorsView.setText(indicators);
			indicatorsView.setVisibility(View.VISIBLE);
		}
		else
		{
			indicatorsView.setVisibility(View.GONE);
		}

		TextView statusView = (TextView) view.findViewById(ViewIds.statusMessage);
		// Set on every bind, even when empty, so a recycled row never keeps an old status.
		statusView.setText(buildStatusText(item));

		return view;
	}
}
