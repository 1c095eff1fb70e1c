/*
 * Dialog button handler that cancels the dialog, which also runs any cancel listener set on it,
 * rather than dismissing it.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    CancelClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
