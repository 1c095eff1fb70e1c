/*
 * Clears the tree filter on click by passing a null query to runSearch, which shows all loaded
 * items again.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.view.View;

class TreeResetClickListener implements View.OnClickListener {

    final TreePluginActivity activity;

    TreeResetClickListener(TreePluginActivity activity) {
        this.activity= activity;
    }

    @Override
    public void onClick(View view) {
        activity.runSearch(null);
    }
}
