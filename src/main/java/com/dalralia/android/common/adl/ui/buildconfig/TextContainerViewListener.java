/*
 * Rebuilds the container view's rows whenever its ContainerModel reports a change; the model
 * argument itself is not read.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class TextContainerViewListener implements ConfigChangeListener {
	final TextContainerView container;

	TextContainerViewListener(TextContainerView container) {
		this.container = container;
	}

	@Override
	public void onConfigChanged(ContainerModel session) {
		container.populateItems();
	}
}
