/*
 * Add-button handler: looks up the item at the gallery's current selection through the picker's
 * adapter and passes it to ItemPickerActivity.addItem.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.catalog.Item;

/**
 * Listener for add button.
 */
class SelectItemClickListener implements View.OnClickListener {
    final ItemPickerActivity activity;

    /**
     * @param activity owning picker activity
     */
    SelectItemClickListener(ItemPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Item selected = (Item) this.activity.adapter.getItem(this.activity.gallery.getSelectedItemPosition());
        this.activity.addItem(selected);
    }
}
