/*
 * Home toolbar tab that opens the binder list screen when selected; HomeTab.create gives it the
 * configured binder name or "Files" as its title.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.Intent;

import com.dalralia.android.common.adl.ui.binder.BinderListActivity;

final class FilesTab extends SimpleTab {

    FilesTab(HomeActivity activity, String id, String title, String defaultIcon) {
        super(activity, id, title, defaultIcon);
    }

    @Override
    public void onSelect() {
        // opens binder
        Intent intent = new Intent(activity, BinderListActivity.class);
        activity.startActivity(intent);
    }
}
