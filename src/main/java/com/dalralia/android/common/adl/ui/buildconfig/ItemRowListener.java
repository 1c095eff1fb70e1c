package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Callback that receives the ItemRow whose values changed.
 */
interface ItemRowListener {
    void onRowChanged(ItemRow row);
}
