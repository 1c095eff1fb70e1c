package com.dalralia.android.common.adl.ui.applet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an icon and a title, each standing for an item of the caller's (an applet or a selector
 * entry).
 */
class AppletListAdapter extends BaseAdapter {

	private final BaseListActivity activity;
	/**
	 * The three lists run in parallel: add and clear keep them the same length, and a row's
	 * position indexes all three.
	 */
	private final List<String> titles = new ArrayList<String>();
	private final List<String> iconUrls = new ArrayList<String>();
	private final List<Object> items = new ArrayList<Object>();

	AppletListAdapter(BaseListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Does not notify the list; callers call notifyDataSetChanged after adding, or add everything
	 * before setting the adapter.
	 */
	void add(String title, String iconUrl, Object item) {
		titles.add(title);
		// An empty icon url counts as none.
		iconUrls.add(iconUrl != null && !iconUrl.equals("") ? iconUrl : null);
		items.add(item);
	}

	/**
	 * Notifies at once, so the list shows empty until new rows are added and notified.
	 */
	void clear() {
		titles.clear();
		iconUrls.clear();
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(LayoutResourceIds.list_item_applet, parent, false);
		}
		ImageView iconView = (ImageView) view.findViewById(ViewIds.icon);
		String iconUrl = iconUrls.get(position);
		if (iconUrl != null) {
			// Made visible again because a recycled row may have had it hidden.
			iconView.setVisibility(View.VISIBLE);
			activity.getImageLoader().displayImage(iconView, iconUrl);
		} else {
			// A recycled row must not show the icon of the row it held before.
			activity.getImageLoader().cancelImage(iconView);
			iconView.setVisibility(View.GONE);
		}
		TextView titleView = (TextView) view.findViewById(ViewIds.title);
		titleView.setText(titles.get(position));
		return view;
	}
}
