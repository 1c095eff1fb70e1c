package com.dalralia.android.common.adl.ui.products;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each data sheet of DataSheetsActivity by its title in a one-line text row.
 */
class DataSheetListAdapter extends ArrayAdapter<DataSheet> {
	final DataSheetsActivity activity;

	DataSheetListAdapter(DataSheetsActivity activity, Context context, int textViewResourceId,
			DataSheet[] dataSheets) {
		super(context, textViewResourceId, dataSheets);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must be a TextView itself or this cast fails; the title replaces the text
		// the base adapter set.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getTitle());
		return view;
	}
}
