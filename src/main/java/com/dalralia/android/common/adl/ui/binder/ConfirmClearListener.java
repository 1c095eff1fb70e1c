/*
 * Positive button of the clear-binder prompt: closes the dialog, then asks the activity to clear
 * the binder.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class ConfirmClearListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    ConfirmClearListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        activity.clearBinder();
    }
}
