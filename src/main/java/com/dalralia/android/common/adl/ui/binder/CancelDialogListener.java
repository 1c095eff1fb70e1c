/*
 * Dialog button handler that closes the dialog through cancel, which also fires the dialog's
 * cancel listener if one is set.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    CancelDialogListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
