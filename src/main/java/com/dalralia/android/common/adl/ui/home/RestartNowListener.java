/*
 * Handles the restart prompt's "Yes" button: records the content version as shown, dismisses the
 * dialog, then restarts the app through the dialog manager.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class RestartNowListener implements DialogInterface.OnClickListener{
    final HomeDialogManager owner;
    RestartNowListener(HomeDialogManager outer) {
        owner = outer;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.rememberAdlUpdateDismissed();
        dialog.dismiss();
        owner.restartFromDialog();
    }
}
