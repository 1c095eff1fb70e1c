package com.dalralia.android.common.adl.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of a dynamic list, from the "children" array of its JSON: each row has a "type" (1 for an
 * item, 0 for a section header), a "title", an optional "subtitle", "icon_url" and "target". A
 * filter keeps the items whose title or subtitle contains it (ignoring case) and the headers of
 * the sections that keep an item.
 */
class DynListAdapter extends BaseAdapter {
	private final Context context;
	private final DynListActivity activity;
	private final List<JSONObject> rows = new ArrayList<JSONObject>();
	/**
	 * The rows displayed: the rows list itself when no filter is set, otherwise a new filtered
	 * list.
	 */
	private List<JSONObject> shown = new ArrayList<JSONObject>();
	private String filter;

	DynListAdapter(Context context, DynListActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * The query must already be lower case; only the row's texts are lowered here. A missing title
	 * or subtitle counts as empty, so an empty query matches every item.
	 */
	private static boolean matches(JSONObject row, String query) {
		String title = row.optString("title", "").toLowerCase();
		String subtitle = row.optString("subtitle", "").toLowerCase();
		return title.contains(query) || subtitle.contains(query);
	}

	private void applyFilter() {
		if (filter == null) {
			shown = rows;
		} else {
			String query = filter.toLowerCase();
			shown = new ArrayList<JSONObject>();
			JSONObject header = null;
			for (JSONObject row : rows) {
				// A row with no type counts as an item; any type other than 1 is a header.
				if (row.optInt("type", 1) != 1) {
					header = row;
				} else if (matches(row, query)) {
					// A header is added just before its section's first match and then cleared, so
					// it appears once; headers of sections with no match are dropped. Example:
					// [H1, a, b, H2, c] with only b matching shows [H1, b].
					if (header != null) {
						shown.add(header);
						header = null;
					}
					shown.add(row);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces all rows and reapplies the current filter; a null root or a missing "children"
	 * array leaves the list empty. A child that is not an object throws JSONException.
	 */
	public void setRootObject(JSONObject root) throws JSONException {
		rows.clear();
		JSONArray children = root != null ? root.optJSONArray("children") : null;
		if (children != null) {
			for (int i = 0; i < children.length(); i++) {
				rows.add(children.getJSONObject(i));
			}
		}
		applyFilter();
	}

	/**
	 * @param filter the query, or null to show every row
	 */
	public void setFilter(String filter) {
		this.filter = filter;
		applyFilter();
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * The number of shown rows of the given type.
	 */
	public int countItemsOfType(int type) {
		int count = 0;
		for (JSONObject row : shown) {
			if (row.optInt("type", 1) == type) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(LayoutResourceIds.list_item_dynlist, parent, false);
		}
		JSONObject row = shown.get(position);
		boolean item = row.optInt("type", 1) == 1;

		TextView title = (TextView) view.findViewById(ViewIds.title);
		title.setText(row.optString("title", ""));
		title.setTypeface(null, item ? Typeface.NORMAL : Typeface.BOLD);

		TextView subtitle = (TextView) view.findViewById(ViewIds.text);
		String subtitleText = row.optString("subtitle", "");
		subtitle.setText(subtitleText);
		subtitle.setVisibility(item && !subtitleText.equals("") ? View.VISIBLE : View.GONE);

		ImageView icon = (ImageView) view.findViewById(ViewIds.icon);
		String iconUrl = row.optString("icon_url", "");
		if (item && !iconUrl.equals("")) {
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
