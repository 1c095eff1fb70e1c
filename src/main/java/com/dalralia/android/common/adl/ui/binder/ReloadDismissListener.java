package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

/**
 * Dialog button that dismisses the dialog and then clears the binder.
 */
class ReloadDismissListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    ReloadDismissListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        activity.clearBinder();
    }
}
