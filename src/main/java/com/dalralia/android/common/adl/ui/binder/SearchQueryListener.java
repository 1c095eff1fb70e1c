/*
 * Filters the binder only when a query is submitted, not while it is typed.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final BinderListActivity activity;

    SearchQueryListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Returning false leaves typed text to the search view's default handling, with no
        // filtering.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        activity.applySearchFilter(query);
        // Clearing focus after the filter is applied takes the cursor out of the search field;
        // returning false keeps the search view's default submit handling.
        activity.searchView.clearFocus();
        return false;
    }
}
