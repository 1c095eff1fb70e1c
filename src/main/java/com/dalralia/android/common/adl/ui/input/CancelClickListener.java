/*
 * Negative-button handler that cancels the dialog, which in turn fires the dialog's cancel
 * listener.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
