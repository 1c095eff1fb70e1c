/*
 * Handles the "Yes" button of the notification prompt: stores the enquiry time, dismisses the
 * dialog, then opens the notifications screen.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class NotificationViewListener implements DialogInterface.OnClickListener{
    final HomeDialogManager owner;
    
    NotificationViewListener(HomeDialogManager outer) {
        owner = outer;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.markNotificationsEnquired();
        dialog.dismiss();
        owner.openNotifications();
    }
}
