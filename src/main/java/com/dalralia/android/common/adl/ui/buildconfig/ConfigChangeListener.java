/*
 * Declares the callback a ContainerModel calls after its container's contents or configuration
 * change.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

public interface ConfigChangeListener {
	public void onConfigChanged(ContainerModel container);
}
