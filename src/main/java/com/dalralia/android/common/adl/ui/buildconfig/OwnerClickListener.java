package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Delegates any click to the owner's search reset with a null query; the clicked view is not
 * used.
 */
class OwnerClickListener implements View.OnClickListener {

    final AbstractConfigOptionActivity owner;

    OwnerClickListener(AbstractConfigOptionActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.filterBySearch(null);
    }
}
