/*
 * List-screen adapter that keeps every row from setRows plus a visible subset chosen by the
 * current filter. applyFilter rebuilds that subset by testing each row's row-name column, and
 * setFilter and setRows both reapply it before notifying the list. getView sets a row's title from
 * the same column. It then builds a read-only Form from the table's list-info fields and lets
 * FormInputController render it into the info layout, filling it from the row's values. Filtering
 * rows and drawing views both read listActivity.table.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.input.FormInputController;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class DataTableListAdapter extends BaseAdapter {
	final DataTableListActivity listActivity;
	private LayoutInflater inflater;
	/**
	 * Null until setRows first runs; applyFilter treats null as having no rows.
	 */
	private JSONObject[] allRows;
	private List<JSONObject> visibleRows;
	private String filter;

	public DataTableListAdapter(DataTableListActivity listActivity,
			Context context) {
		super();
		this.listActivity = listActivity;
		this.inflater = LayoutInflater.from(context);
		this.visibleRows = new ArrayList<JSONObject>();
		// allRows is still null here, so this leaves the visible list empty.
		applyFilter(null);
	}

	private void applyFilter(String filter) {
		List<JSONObject> matches = new ArrayList<JSONObject>();
		if (this.allRows != null) {
			// A null or empty filter keeps every row. Otherwise the filter is trimmed and matched:
			// " ab " becomes "ab" and keeps rows where StringUtils.contains(rowName, "ab") holds.
			// A whitespace-only filter passes the length check and reaches contains as "".
			if (filter == null || filter.length() <= 0) {
				for (JSONObject row : this.allRows) {
					matches.add(row);
				}
			} else {
				filter = filter.trim();
				for (JSONObject row : this.allRows) {
					String rowName = row.optString(listActivity.table
							.getRowName());
					if (StringUtils.contains(rowName, filter)) {
						matches.add(row);
					}
				}
			}
		}
		// The visible list is replaced as a whole; positions from before this call refer to the
		// old list.
		this.visibleRows = matches;
	}

	public String getFilter() {
		return this.filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
		applyFilter(filter);
		notifyDataSetChanged();
	}

	/**
	 * A null array becomes an empty array, so the list clears instead of keeping old rows. The
	 * stored filter is reapplied, so a search survives a reload.
	 */
	public void setRows(JSONArray rows) {
		if (rows != null) {
			this.allRows = new JSONObject[rows.length()];
			for (int index = 0; index < rows.length(); index++) {
				JSONObject row = rows.optJSONObject(index);
				this.allRows[index] = row;
			}
		} else {
			this.allRows = new JSONObject[0];
		}
		applyFilter(filter);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.visibleRows.size();
	}

	@Override
	public Object getItem(int position) {
		return this.visibleRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the filtered list, so it changes whenever the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(
					LayoutResourceIds.datatable_list_item, parent, false);
		}
		JSONObject row = this.visibleRows.get(position);
		TextView titleText = (TextView) convertView
				.findViewById(ViewIds.title);
		LinearLayout infoView = (LinearLayout) convertView
				.findViewById(ViewIds.info);
		String rowName = row.optString(this.listActivity.table.getRowName());
		titleText.setText(rowName);
		// Recycled views still hold the previous row's info fields, so they are removed before new
		// ones are added.
		infoView.removeAllViews();

		Form form = new Form("datatableview",
				"post", "dummy.html",
				"screen");
		form.putParam("hide-required-flag", "1");
		form.putParam("hide-row-dividers", "1");

		// Each entry is either "name" or "name:column". For "price:2", the field is "price",
		// firstCol is 2 and no index is set. For "price", "price:1" or an unparsable suffix like
		// "price:x", firstCol stays 1 and the index is set to 1.
		for (String infoField : this.listActivity.table.getListInfo()) {
			int firstCol = 1;
			int colonIdx = infoField.indexOf(':');
			if (colonIdx >= 0) {
				try {
					firstCol = Integer.parseInt(infoField
							.substring(colonIdx + 1));
				} catch (NumberFormatException ex) {
				}
				infoField = infoField.substring(0, colonIdx);
			}
			DataTableField field = this.listActivity.table
					.findField(infoField);
			// An unknown field name is logged and skipped, so the other fields still show.
			if (field == null) {
				LogUtil.warning(DataTableListActivity.TAG,
						"Unable to find field named: " + infoField);
				continue;
			}
			FormField formField = new FormField(field);
			formField.setReadonly(true);
			if (firstCol == 1) {
				formField.setIndex(1);
			}
			form.addField(formField);
		}
		// If building the form fails, the failure is only logged; the view is still returned with
		// its title set.
		try {
			FormInputController controller = new FormInputController(
					this.listActivity, form);
			controller.addSectionViews(infoView);
			// Every row key is converted to its string form for the form's values.
			Map<String, String> values = new HashMap<String, String>();
			Iterator<String> keyIter = row.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = row.optString(key);
				if (value != null) {
					values.put(key, value);
				}
			}
			controller.getForm().applyValues(values, false);
		} catch (Exception ex) {
			LogUtil.verboseWithCause(DataTableListActivity.TAG,
					"Error initializing form", ex);
		}
		return convertView;
	}
}
