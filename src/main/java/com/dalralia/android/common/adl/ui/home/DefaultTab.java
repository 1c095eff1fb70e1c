/*
 * Fallback home tab whose title is its own id and whose icon and action come only from
 * configuration, read as "toolbar-<id>-icon" and "toolbar-<id>-action"; with no config provider
 * both stay null and no default icon is used.
 */
package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApplication;

class DefaultTab extends HomeTab {

    private String label;
    private String icon;
    private String action;

    public DefaultTab(HomeActivity activity, String id) {
        super(activity, id);
        label = id;
        icon = null;

        // figure out icon and action
        if (AdlApplication.getInstance().getConfigProvider() != null) {
            icon = AdlApplication.getInstance().getConfigProvider().getProperty("toolbar-" + tabId + "-icon");
            action = AdlApplication.getInstance().getConfigProvider().getProperty("toolbar-" + tabId + "-action");
        }

    }

    @Override
    public String getTitle() {
        return label;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public void onSelect() {
        // A null or empty action makes selection do nothing; otherwise the action is opened as a
        // URL titled with the tab id, so id "news" opens the value of "toolbar-news-action".
        if (action != null && !action.equals("")) {
            AdlApplication.getInstance().getActivityRouter().openUrl(activity, action, label);
        }
    }

}
