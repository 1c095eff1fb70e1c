/*
 * Adapts a container model's change callback to its layout: each notification is passed unchanged
 * to ContainerLayout.onConfigChanged.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Forwards container configuration changes to the layout.
 */
class ContainerChangeBridge implements ConfigChangeListener {
    final ContainerLayout container;

    ContainerChangeBridge(ContainerLayout container) {
        this.container = container;
    }

    @Override
    public void onConfigChanged(ContainerModel changed) {
        this.container.onConfigChanged(changed);
    }
}
