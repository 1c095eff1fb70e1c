/*
 * Base for home toolbar tabs, each holding its host activity and id, exposing a title and icon,
 * and reacting in onSelect. create maps an id, ignoring case, to a concrete tab: notification,
 * settings, global-search, applet-selector and binder get built-in titles and icons, while any
 * other id becomes a DefaultTab configured only from properties.
 */
package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApplication;

public abstract class HomeTab {
    protected String tabId;
    protected HomeActivity activity;

    public abstract String getTitle();

    public abstract String getIcon();

    protected HomeTab(HomeActivity activity, String tabId) {
        this.activity = activity;
        this.tabId = tabId;
    }

    public abstract void onSelect();

    /**
     * id must not be null, since equalsIgnoreCase is called on it first.
     */
    public static HomeTab create(HomeActivity home, String id) {
        HomeTab tab;
        if (id.equalsIgnoreCase("notification")) {
            tab = new NotificationTab(home, id, "Notifications", "tab-messages-off.png", "Notifications", "tab-messages-on.png");
        } else if (id.equalsIgnoreCase("settings")) {
            tab = new SettingsTab(home, id, "Settings", "tab-setting.png");
        } else if (id.equalsIgnoreCase("global-search")) {
            tab = new SearchTab(home, id, "Search", "tab-search.png");
        } else if (id.equalsIgnoreCase("applet-selector")) {
            tab = new AppsTab(home, id, "Apps", "tab-apps.png");
        } else if (id.equalsIgnoreCase("binder")) {
// for binder, we try to use a customized name from config
            String customizedBinderName = null;
            if (AdlApplication.getInstance().getConfigProvider() != null) {
                customizedBinderName = AdlApplication.getInstance().getConfigProvider().getProperty("my-binder-name");
            }
            String defaultBinderName = "Files";
            // Falls back to "Files" when the "my-binder-name" property is null or empty, or when
            // there is no config provider.
            String binderName = customizedBinderName != null && !customizedBinderName.equals("") ? customizedBinderName : defaultBinderName;
            tab = new FilesTab(home, id, binderName, "tab-files.png");
        } else {
// default creation passing everything off to config
            tab = new DefaultTab(home, id);
        }
        return tab;
    }
}
