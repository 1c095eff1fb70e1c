/*
 * Handles the "Update Now" button of the update prompt: records the latest version as shown,
 * dismisses the dialog, then opens the update address and finishes the home activity.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class AppUpdateNowListener implements DialogInterface.OnClickListener{
    final HomeDialogManager owner;
    AppUpdateNowListener(HomeDialogManager outer) {
        owner = outer;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.rememberAppUpdateDismissed();
        dialog.dismiss();
        owner.launchAppUpdate();
    }
}
