/*
 * Closes the dialog with dismiss, which, unlike cancel, does not fire the dialog's cancel
 * listener.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    DismissClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
