package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

/**
 * Listener for declining to view notifications now. It records the time of the enquiry
 * and cancels the dialog.
 */
class NotificationLaterListener implements DialogInterface.OnClickListener{
    final HomeDialogManager owner;
    NotificationLaterListener(HomeDialogManager outer) {
        owner = outer;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The enquiry is recorded whichever button is pressed.
        owner.markNotificationsEnquired();
        dialog.cancel();
    }
}
