package com.dalralia.android.common.adl.ui.input;

import android.widget.CompoundButton;

/**
 * Writes "1" or "0", which refreshValue reads back as on or off.
 */
class BooleanSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final BooleanSwitchInput owner;

    BooleanSwitchListener(BooleanSwitchInput owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.getValidator().setValue(isChecked ? "1" : "0");
    }

}
