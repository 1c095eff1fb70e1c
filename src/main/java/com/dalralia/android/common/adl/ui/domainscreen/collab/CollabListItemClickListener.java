/*
 * Opens a tapped list row by handing the adapter's item at that position to the activity's
 * openItem.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;
import android.widget.AdapterView;

class CollabListItemClickListener implements AdapterView.OnItemClickListener {
	final CollabListActivity activity;

	CollabListItemClickListener(CollabListActivity activity) {
		this.activity = activity;
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes the adapter holds only CollabItem rows; any other row type throws
		// ClassCastException.
		CollabItem item = (CollabItem)parent.getItemAtPosition(position);
		this.activity.openItem(item);
	}
}
