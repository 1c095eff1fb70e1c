/*
 * Turns a tap on a list entry into a selection of the same position in the picker's gallery, so
 * both views point at one item.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;

class ItemPickerItemClickListener implements AdapterView.OnItemClickListener {
	final ItemPickerActivity activity;
	ItemPickerItemClickListener(ItemPickerActivity activity) { this.activity = activity; }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	activity.gallery.setSelection(position);
    }
}
