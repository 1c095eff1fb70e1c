/*
 * Home toolbar tab with a fixed title and a configurable icon that opens the applet selector when
 * selected.
 */
package com.dalralia.android.common.adl.ui.home;

final class AppsTab extends SimpleTab {

    AppsTab(HomeActivity activity, String id, String title, String defaultIcon) {
        super(activity, id, title, defaultIcon);
    }

    @Override
    public void onSelect() {
        activity.openAppletSelector();
    }
}
