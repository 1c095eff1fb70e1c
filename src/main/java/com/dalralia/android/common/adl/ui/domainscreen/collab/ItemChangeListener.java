package com.dalralia.android.common.adl.ui.domainscreen.collab;

/**
 * Abstracts notifications of collab item updates.
 */

public interface ItemChangeListener {
	
	/**
	 * Called after a pin toggle or the deletion of a downloaded copy changes the item's state.
	 */
	public void onItemUpdated(CollabItem item, CollabAttachment attachment);
}
