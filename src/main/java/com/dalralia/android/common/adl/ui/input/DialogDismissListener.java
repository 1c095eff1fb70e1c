/*
 * On dialog cancel, clears the multi-choice input's pending owner so no later Done click saves
 * into it.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        MultiChoiceInput.pendingOwner = null;
    }
}
