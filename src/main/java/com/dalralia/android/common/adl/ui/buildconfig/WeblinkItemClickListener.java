package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.catalog.Item;

/**
 * Listener that opens the web link of the selected item.
 */
class WeblinkItemClickListener implements View.OnClickListener {
    final ItemPickerActivity activity;

    /**
     * @param activity
     *            owning picker activity
     */
    WeblinkItemClickListener(ItemPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * The clicked view is ignored. With nothing selected the gallery reports -1, and the cast
     * needs the adapter to hold Item objects.
     */
    @Override
    public void onClick(View v) {
        // The gallery position indexes the adapter's filtered list. If the filter changes, the
        // same position may refer to a different item.
        final Item selected = (Item) this.activity.adapter.getItem(this.activity.gallery.getSelectedItemPosition());
        this.activity.openWeblink(selected);
    }
}
