/*
 * Callbacks from TextContainerView clicks: one for its add button and one for a tapped item row,
 * which also supplies that item.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.catalog.Item;

public interface SelectionListener {
	public void onContainerSelected(TextContainerView container);

	public void onItemSelected(TextContainerView container, Item configItem);
}
