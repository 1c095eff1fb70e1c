/*
 * Click handler for the external pick-list button; it starts the select input's pick-list
 * activity.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

class PickListClickListener implements View.OnClickListener {
    final SelectInput owner;

    PickListClickListener(SelectInput owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.launchPickList();
    }
}
