package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.catalog.Item;

/**
 * Listener that opens the second web link of the selected item.
 */
class Weblink2ItemClickListener implements android.view.View.OnClickListener {
    final ItemPickerActivity activity;

    /**
     * @param activity
     *            owning picker activity
     */
    Weblink2ItemClickListener(ItemPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * The clicked view is ignored. The adapter must hold Item objects for the cast, and with
     * nothing selected the position is -1.
     */
    @Override
    public void onClick(View v) {
        // The gallery position indexes the adapter's filtered list, so the item resolved here
        // depends on the filter that is currently applied.
        final Item selected = (Item) this.activity.adapter.getItem(this.activity.gallery.getSelectedItemPosition());
        this.activity.openWeblink2(selected);
    }
}
