/*
 * String list adapter that reports every row and the list as a whole as disabled, so the items are
 * displayed but none can be selected or clicked.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

class DisabledItemAdapter extends ArrayAdapter<String> {
	final DownloadTextActivity activity;

	DisabledItemAdapter(DownloadTextActivity activity, Context context, int textViewResourceId, List<String> items) {
		super(context, textViewResourceId, items);
		this.activity = activity;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
