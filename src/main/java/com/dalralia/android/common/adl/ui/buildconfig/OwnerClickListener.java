package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Delegates any click to the owner's static handler with a null argument; the clicked view is not
 * used.
 */
class OwnerClickListener implements View.OnClickListener {

    final AbstractConfigOptionActivity owner;

    OwnerClickListener(AbstractConfigOptionActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AbstractConfigOptionActivity.handleClick(owner, null);
    }
}
