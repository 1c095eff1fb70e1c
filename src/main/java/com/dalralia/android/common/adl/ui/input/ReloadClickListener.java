package com.dalralia.android.common.adl.ui.input;

import android.view.View;

/**
 * Fires the action row's listener on click.
 */
class ReloadClickListener implements View.OnClickListener {
    final ActionRow owner;

    ReloadClickListener(ActionRow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.fireAction();
    }
}
