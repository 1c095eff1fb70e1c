/*
 * Opens the tapped binder item in the activity.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;
import android.widget.AdapterView;

class BinderItemClickListener implements AdapterView.OnItemClickListener {
    final BinderListActivity activity;

    BinderItemClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Reads the item through the parent's adapter, so the position refers to the filtered list
        // the user sees.
        final BinderItem item = (BinderItem)parent.getItemAtPosition(position);
        activity.openItem(item);
    }
}
