/*
 * Reports a tapped item row, with its config item and container, to the container's listener. The
 * listener is read at click time, so later setListener calls take effect.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.catalog.Item;

class ItemClickListener implements View.OnClickListener {
	final TextContainerView container;
	final Item configItem;

	ItemClickListener(TextContainerView container, Item configItem) {
		this.container = container;
		this.configItem = configItem;
	}

	@Override
	public void onClick(View v) {
		if (container.listener != null)
			container.listener.onItemSelected(container, configItem);
	}
}
