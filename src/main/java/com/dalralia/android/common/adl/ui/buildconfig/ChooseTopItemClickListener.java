package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.catalog.Item;

/** A listener to detect user clicks on top item options. */
class ChooseTopItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseTopItemActivity activity;

    /**
     * Constructs a new instance of this class.
     *
     * @param activity an instance of ChooseTopItemActivity
     */
    ChooseTopItemClickListener(ChooseTopItemActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = (Item) parent.getAdapter().getItem(position);
        // An item that has info opens the context menu for its row instead of being selected.
        if (activity.hasInfo(item)) {
            parent.showContextMenuForChild(view);
        } else {
            activity.selectItem(item);
        }
    }
}
