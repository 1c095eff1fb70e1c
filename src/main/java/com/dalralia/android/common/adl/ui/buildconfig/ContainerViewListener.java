/*
 * Rebuilds the ContainerView it holds whenever a model reports a change, ignoring which model
 * changed.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class ContainerViewListener implements ConfigChangeListener {
	final ContainerView view;
	
	ContainerViewListener(ContainerView view) {
		this.view = view;
	}
	
	@Override
	public void onConfigChanged(ContainerModel model) {
		view.rebuild();
	}
}
