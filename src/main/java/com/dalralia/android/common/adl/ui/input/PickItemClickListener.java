/*
 * Maps a tapped row to the adapter's item at that index, which counts within the currently
 * filtered list, and hands it to the activity's handlePick.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;
import android.widget.AdapterView;

class PickItemClickListener implements AdapterView.OnItemClickListener {
    final ExternalPickListActivity owner;

    PickItemClickListener(ExternalPickListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long itemID) {
        PickListItem item = (PickListItem)owner.adapter.getItem(index);
        owner.handlePick(item);
    }

}
