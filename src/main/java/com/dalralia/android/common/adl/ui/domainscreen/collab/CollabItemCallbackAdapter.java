/*
 * Item change listener that answers any item or attachment update by refreshing the whole
 * activity, ignoring both arguments.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

class CollabItemCallbackAdapter implements ItemChangeListener {
	final CollabListActivity activity;

	CollabItemCallbackAdapter(CollabListActivity activity) {
		this.activity = activity;
	}

	@Override public void onItemUpdated(CollabItem item, CollabAttachment attachment) {
		this.activity.refresh();
	}
}
