/*
 * Keeps the picker's detail area in step with the selection. The selected position is looked up in
 * the picker's adapter and its item is passed to updateDetails, while losing the selection passes
 * null instead.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.catalog.Item;

class ItemPickerSelectionListener implements AdapterView.OnItemSelectedListener {
	final ItemPickerActivity activity;
	ItemPickerSelectionListener(ItemPickerActivity activity) { this.activity = activity; }
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Item item = (Item)activity.adapter.getItem(position);
		activity.updateDetails(item);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		activity.updateDetails(null);
	}
}
