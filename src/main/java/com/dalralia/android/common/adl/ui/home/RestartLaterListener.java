/*
 * Handles the "No" button of the restart prompt: records the current content version as shown,
 * then cancels the dialog.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class RestartLaterListener implements DialogInterface.OnClickListener{
    final HomeDialogManager owner;
    RestartLaterListener(HomeDialogManager outer) {
        owner = outer;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.rememberAdlUpdateDismissed();
        dialog.cancel();
    }
}
