/*
 * Resets the search on click by passing a null query to runSearch, which reloads only when a query
 * is shown.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final SearchPluginActivity activity;

    ResetClickListener(SearchPluginActivity activity) {
        this.activity= activity;
    }

    @Override
    public void onClick(View view) {
        activity.runSearch(null);
    }
}
