package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Callback that receives the ConfigRow whose values changed.
 */
interface ConfigRowListener {
    void onRowChanged(ConfigRow row);
}
