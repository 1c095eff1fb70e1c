/*
 * When its toggle becomes checked, applies this listener's item list as the picker adapter's
 * filter. Unchecking does nothing, so the filter changes only when some toggle is checked.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.widget.CompoundButton;

import java.util.List;

class ItemPickerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ItemPickerActivity activity;
	final List items;
	ItemPickerCheckedChangeListener(ItemPickerActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if(isChecked) {
    		activity.adapter.applyFilter(items);
    	}
	}
}
