/*
 * Home tab with two title and icon pairs, picking a pair on each call by asking the subclass's
 * isOn, so the tab follows state changes without being rebuilt. Icons come from
 * "toolbar-<id>-off-icon" and "toolbar-<id>-on-icon", and each falls back to its default
 * separately when null.
 */
package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApplication;

abstract class ToggleTab extends HomeTab {
    private String offTitle;
    private String onTitle;
    private String offIcon;
    private String onIcon;

    public ToggleTab(HomeActivity activity, String id, String offTitle, String offIcon, String onTitle, String onIcon) {
        super(activity, id);
        this.offTitle = offTitle;
        this.onTitle = onTitle;
        this.offIcon = null;
        this.onIcon = null;

        // figure out icons
        if (AdlApplication.getInstance().getConfigProvider() != null) {
            this.offIcon = AdlApplication.getInstance().getConfigProvider().getProperty("toolbar-" + tabId + "-off-icon");
            this.onIcon = AdlApplication.getInstance().getConfigProvider().getProperty("toolbar-" + tabId + "-on-icon");
        }

        // The parameters shadow these fields: this.offIcon is the configured value and bare
        // offIcon the default.
        if (this.offIcon == null) {
            this.offIcon = offIcon;
        }

        if (this.onIcon == null) {
            this.onIcon = onIcon;
        }

    }

    public abstract boolean isOn();

    @Override
    public String getTitle() {
        return isOn() ? onTitle : offTitle;
    }

    @Override
    public String getIcon() {
        return isOn() ? onIcon : offIcon;
    }
}
