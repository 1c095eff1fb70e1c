package com.dalralia.android.common.adl.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the child screens of a list screen (without hidden ones), filtered by a search query on
 * their names.
 */
class ListAdlScreenAdapter extends BaseAdapter {
	private final Context context;
	private final ListAdlScreenActivity activity;
	private final int textColor;
	private final List<Screen> entries = new ArrayList<Screen>();
	/**
	 * The entries shown: entries itself without a filter, else a new list made by setFilter.
	 */
	private List<Screen> filtered;
	private String filter;

	/**
	 * @param textColor the color of the labels, or 0xdeadbeef for the default color
	 */
	ListAdlScreenAdapter(Context context, ListAdlScreenActivity activity, Screen screen, int textColor) {
		this.context = context;
		this.activity = activity;
		this.textColor = textColor;
		for (Screen child : screen.getChildren()) {
			String hidden = child.getParam("hidden");
			// Only a "hidden" param of exactly "1" hides a child; a missing param or any other
			// value keeps it.
			if (hidden == null || !hidden.equals("1")) {
				entries.add(child);
			}
		}
		filtered = entries;
	}

	/**
	 * Keeps the entries whose name contains the query, ignoring case; null shows all.
	 */
	public void setFilter(String query) {
		filter = query;
		if (query == null) {
			filtered = entries;
		} else {
			String q = query.toLowerCase();
			filtered = new ArrayList<Screen>();
			for (Screen entry : entries) {
				// Entries without a name never match a query.
				if (entry.getName() != null && entry.getName().toLowerCase().contains(q)) {
					filtered.add(entry);
				}
			}
		}
		notifyDataSetChanged();
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * The number of entries shown.
	 */
	public int countEntries() {
		return filtered.size();
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	@Override
	public Object getItem(int position) {
		return filtered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(LayoutResourceIds.list_item_adl_screen, parent, false);
		}
		Screen entry = filtered.get(position);
		TextView title = (TextView) view.findViewById(ViewIds.title);
		title.setText(entry.getName());
		// Only a real color is applied; with the default marker the layout's own color stays.
		if (textColor != 0xdeadbeef) {
			title.setTextColor(textColor);
		}
		ImageView icon = (ImageView) view.findViewById(ViewIds.icon);
		String iconUrl = UiHelper.chooseByOrientation(context, entry.getIconLandscape(), entry.getIconPortrait());
		// A null or empty icon url for the current orientation hides the icon; the pending load is
		// canceled and the drawable cleared so a recycled row keeps no old picture.
		if (iconUrl != null && !iconUrl.equals("")) {
			icon.setVisibility(View.VISIBLE);
			activity.getImageLoader().displayImage(icon, iconUrl);
		} else {
			activity.getImageLoader().cancelImage(icon);
			icon.setImageDrawable(null);
			icon.setVisibility(View.GONE);
		}
		return view;
	}
}
