/*
 * Spinner adapter for sort options that hides the "relevance" entry in the drop-down until
 * setRelevanceEnabled(true) is called. A hidden row is drawn as a zero-height TextView with
 * visibility GONE, and changing the flag refreshes the list.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Handles the state of the relevance sort option based on search operations.
 */

class SortSpinnerAdapter extends ArrayAdapter<KeyValueItem> {
	/**
	 * Starts false, so relevance stays hidden until it is enabled.
	 */
	private boolean relevanceEnabled;
	
	public SortSpinnerAdapter(Context context, KeyValueItem[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	private boolean isHiddenAt(int position) {
		KeyValueItem item = getItem(position);
		return (item != null) 
				? !relevanceEnabled 
						&& item.getKey().equals("relevance") 
				: false;
	}
	
	public void setRelevanceEnabled(boolean isEnabled) {
		// Refreshes only on an actual change, so repeated calls with the same value cause no
		// redraw.
		if(isEnabled != relevanceEnabled) {
			relevanceEnabled = isEnabled;
			notifyDataSetChanged();
		}
	}

	public boolean isRelevanceEnabled() {
		return relevanceEnabled;
	}
	
	@Override
	public View getDropDownView(
			int position, 
			View convertView, 
			ViewGroup parent) {
		
		View result;
		if(isHiddenAt(position)) {
			TextView view = new TextView(getContext());
			view.setHeight(0);
			view.setVisibility(View.GONE);
			result = view;
		} else {
			// convertView is dropped, so a placeholder built for a hidden row is never recycled
			// into a visible one.
			result = super.getDropDownView(position, null, parent);
		}
		parent.setVerticalScrollBarEnabled(false);
		return result;
	}
}
