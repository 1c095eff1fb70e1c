/*
 * Home tab with a fixed title and an icon read from the "toolbar-<id>-icon" property, falling back
 * to the given default; subclasses supply only onSelect.
 */
package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApplication;

abstract class SimpleTab extends HomeTab {

    private String title;
    private String icon;

    public SimpleTab(HomeActivity activity, String id, String title, String defaultIcon) {
        super(activity, id);
        this.title = title;
        icon = null;

        // figure out icon
        if (AdlApplication.getInstance().getConfigProvider() != null) {
            icon = AdlApplication.getInstance().getConfigProvider().getProperty("toolbar-" + id + "-icon");
        }

        // Only null triggers the default, so a configured empty string is kept as the icon.
        if (icon == null) {
            icon = defaultIcon;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getIcon() {
        return icon;
    }
}
