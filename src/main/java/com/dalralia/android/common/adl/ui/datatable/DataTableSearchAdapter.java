/*
 * Adapter for search results that flattens grouped JSON into one list of header and result
 * entries. setItems turns each key of each group object into a SEPARATOR header, followed by one
 * ITEM per object in that key's array. getView picks a layout by entry type: the category layout
 * for headers and the platform simple_list_item_1 for results. Headers are disabled, so only
 * results can be clicked. The visible list is a copy of the full list, and nothing shown here
 * filters it.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DataTableSearchAdapter extends BaseAdapter {
	final DataTableSearchActivity searchActivity;
	private LayoutInflater inflater;
	private List<DataTableSearchItem> allItems;
	private List<DataTableSearchItem> visibleItems;

	public DataTableSearchAdapter(DataTableSearchActivity searchActivity,
			Context context) {
		super();
		this.searchActivity = searchActivity;
		this.inflater = LayoutInflater.from(context);
		this.allItems = new ArrayList<DataTableSearchItem>();
		this.visibleItems = new ArrayList<DataTableSearchItem>();
	}

	/**
	 * convertView is reused without a type check; that works because getViewTypeCount and
	 * getItemViewType make the list recycle views only within one type.
	 */
	public View getCategoryView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(
					LayoutResourceIds.list_item_rss_category, parent, false);
		}
		DataTableSearchItem item = this.visibleItems.get(position);
		TextView categoryTitleText = (TextView) convertView
				.findViewById(ViewIds.categoryTitleText);
		categoryTitleText.setText(item.getTitle());
		return convertView;
	}

	public void clear() {
		this.allItems = new ArrayList<DataTableSearchItem>();
		this.visibleItems = new ArrayList<DataTableSearchItem>();
		notifyDataSetChanged();
	}

	/**
	 * Input [{"tasks":[a,b]},{"notes":[c]}] produces: header tasks, a, b, header notes, c. If an
	 * entry lacks a required key, the constructor throws. allItems is then partly filled while
	 * visibleItems still holds the previous list.
	 */
	public void setItems(JSONArray groups) throws JSONException {
		this.allItems = new ArrayList<DataTableSearchItem>();
		if (groups != null) {
			for (int index = 0; index < groups.length(); index++) {
				JSONObject group = groups.getJSONObject(index);
				Iterator<String> tableNameIter = group.keys();
				while (tableNameIter.hasNext()) {
					String tableName = tableNameIter.next();
					this.allItems.add(new DataTableSearchItem(tableName));
					JSONArray items = group.getJSONArray(tableName);
					for (int idx2 = 0; idx2 < items.length(); idx2++) {
						JSONObject item = items.getJSONObject(idx2);
						this.allItems.add(new DataTableSearchItem(item));
					}
				}
			}
		}
		// Copied, so later changes to visibleItems leave allItems untouched.
		this.visibleItems = new ArrayList<DataTableSearchItem>(this.allItems);
		notifyDataSetChanged();
	}

	public View getSimpleView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		DataTableSearchItem item = this.visibleItems.get(position);
		TextView titleText = (TextView) convertView
				.findViewById(android.R.id.text1);
		titleText.setText(item.getTitle());
		return convertView;
	}

	@Override
	public int getCount() {
		return this.visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// ITEM and SEPARATOR are 0 and 1, which also serve as view type indices and must stay
		// below getViewTypeCount.
		return this.visibleItems.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case DataTableSearchItem.ITEM:
			convertView = getSimpleView(position, convertView, parent);
			break;
		case DataTableSearchItem.SEPARATOR:
			convertView = getCategoryView(position, convertView, parent);
			break;
		default:
			LogUtil.warning(DataTableSearchActivity.TAG, "Unknown item type: "
					+ getItemViewType(position));
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two entry types, ITEM and SEPARATOR.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be selected or clicked.
		return getItemViewType(position) != DataTableSearchItem.SEPARATOR;
	}
}
