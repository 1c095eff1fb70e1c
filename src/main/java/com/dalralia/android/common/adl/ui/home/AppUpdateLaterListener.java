/*
 * Handles the "Remind Later" button of the update prompt: records the latest version as already
 * shown, then cancels the dialog.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class AppUpdateLaterListener implements DialogInterface.OnClickListener{
    final HomeDialogManager owner;
    AppUpdateLaterListener(HomeDialogManager outer) {
        owner = outer;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.rememberAppUpdateDismissed();
        dialog.cancel();
    }
}
