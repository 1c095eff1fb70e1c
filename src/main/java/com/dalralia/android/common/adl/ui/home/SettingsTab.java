/*
 * Home toolbar tab with a fixed title and a configurable icon that opens SettingsHomeActivity when
 * selected.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.Intent;

final class SettingsTab extends SimpleTab {
    SettingsTab(HomeActivity activity, String id, String title, String defaultIcon) {
        super(activity, id, title, defaultIcon);
    }

    @Override
    public void onSelect() {
        Intent intent = new Intent(activity, SettingsHomeActivity.class);
        activity.startActivity(intent);
    }
}
