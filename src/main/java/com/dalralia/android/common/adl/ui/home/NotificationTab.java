package com.dalralia.android.common.adl.ui.home;

/**
 * Its title and icon switch to the "on" variants while there are new notifications.
 */
final class NotificationTab extends ToggleTab {
    NotificationTab(HomeActivity activity, String id, String offTitle, String offIcon,
                           String onTitle, String onIcon) {
        super(activity, id, offTitle, offIcon, onTitle, onIcon);
    }

    /**
     * Opens the notification list.
     */
    @Override
    public void onSelect() {
        activity.openNotifications();
    }

    @Override
    public boolean isOn() {
        return activity.hasNewNotifications();
    }
}
