/*
 * Positive-button handler that writes the dialog's checked rows into the input that last prepared
 * the dialog, then clears that pending owner.
 */
package com.dalralia.android.common.adl.ui.input;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DoneClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (MultiChoiceInput.pendingOwner != null) {
            MultiChoiceInput owner = MultiChoiceInput.pendingOwner.get();
            // The weak reference is empty if that input has been garbage collected, and the
            // selection is then dropped.
            if (owner != null) {
                owner.saveSelection(((AlertDialog) dialog).getListView());
            }
            MultiChoiceInput.pendingOwner = null;
        }
    }
}
