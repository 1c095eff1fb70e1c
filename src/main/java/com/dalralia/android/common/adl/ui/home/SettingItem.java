/*
 * Immutable row model for the settings list: a type code that SettingsHomeActivity switches on, an
 * icon given as a resource id or a URL, a title, and an optional action URL.
 */
package com.dalralia.android.common.adl.ui.home;

class SettingItem {
    
    private int type;
    private int iconResId;
    private String iconUrl;
    private String title;
    private String actionUrl;
    
    /**
     * Blank values become null so callers only need a null check: an icon URL of "" or "none"
     * becomes null, and an empty action URL becomes null. Null inputs stay null.
     */
    public SettingItem(int type, int iconResId, String iconUrl, String title, String actionUrl) {
        String notEmptyIconUrl = null;
        if ((iconUrl != null) && ((iconUrl.equals("") || iconUrl.equals("none")))) {
            notEmptyIconUrl = null;
        }
        else {
            notEmptyIconUrl = iconUrl;
        }
        String notEmptyActionUrl = null;
        if ((actionUrl != null) && (actionUrl.equals(""))) {
            notEmptyActionUrl = null;
        }
        else {
            notEmptyActionUrl = actionUrl;
        }
        this.type = type;
        this.iconResId = iconResId;
        this.iconUrl = notEmptyIconUrl;
        this.title = title;
        this.actionUrl = notEmptyActionUrl;
    }
    
    public int getType() {
        return this.type;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getActionUrl() {
        return this.actionUrl;
    }

}
