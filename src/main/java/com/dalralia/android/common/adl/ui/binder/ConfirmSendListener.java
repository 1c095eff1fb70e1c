/*
 * Confirm button for sending: closes the dialog, then has the activity send the binder by email.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class ConfirmSendListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    ConfirmSendListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        activity.sendBinderByEmail();
    }
}
