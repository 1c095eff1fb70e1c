/*
 * Button click handler that asks the multi-choice input to show its selection dialog, using the id
 * that the input's createDialog recognizes.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

class OpenDialogListener implements View.OnClickListener {
    final MultiChoiceInput owner;

    OpenDialogListener(MultiChoiceInput owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showDialog(1684878851);
    }
}
