/*
 * Home toolbar tab that, when selected, starts the activity's search request through
 * onSearchRequested.
 */
package com.dalralia.android.common.adl.ui.home;

final class SearchTab extends SimpleTab {

    SearchTab(HomeActivity activity, String id, String title, String defaultIcon) {
        super(activity, id, title, defaultIcon);
    }

    @Override
    public void onSelect() {
        activity.onSearchRequested();
    }
}
