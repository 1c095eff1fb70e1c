/*
 * Passes the index of the option chosen in a dialog, unchanged, to QuoteConfigActivity.sendQuote;
 * the dialog object is not used.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/**
 * Handles the option chosen in the send dialog.
 */
class QuoteDialogClickListener implements DialogInterface.OnClickListener {
    final QuoteConfigActivity activity;

    QuoteDialogClickListener(QuoteConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.sendQuote(which);
    }

}
