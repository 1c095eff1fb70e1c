/*
 * Clears the search filter when the search view closes; returning false keeps the view's own close
 * behaviour.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {
    final BinderListActivity activity;

    SearchCloseListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.applySearchFilter(null);
        return false;
    }
}
