/*
 * Forwards a click on a container's add button to that container's selection listener, and does
 * nothing while no listener is set.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class AddContainerClickListener implements View.OnClickListener {
	final TextContainerView container;

	AddContainerClickListener(TextContainerView container) {
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		if (container.listener != null)
			container.listener.onContainerSelected(container);
	}
}
