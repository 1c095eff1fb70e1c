package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.catalog.Item;

/**
 * Callbacks for taps on a container's add button or on one of its items.
 */
public interface SelectionListener {
	public void onContainerSelected(ContainerView2 container);

	public void onItemSelected(ContainerView2 container, Item configItem);
}
