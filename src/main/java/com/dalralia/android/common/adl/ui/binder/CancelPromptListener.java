/*
 * Cancels the dialog when its button is pressed; unlike dismiss, cancel also notifies a cancel
 * listener set on the dialog.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class CancelPromptListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    CancelPromptListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
