/*
 * Attached by CheckBoxInput.createView to editable checkboxes; every checked-state change,
 * including one made by refreshValue calling setChecked, goes straight to the owner's validator.
 */
package com.dalralia.android.common.adl.ui.input;

import android.widget.CompoundButton;

/**
 * Stores "1" or "0" so refreshValue can read the value back.
 */
class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
    final CheckBoxInput owner;

    CheckBoxListener(CheckBoxInput owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.getValidator().setValue(isChecked ? "1" : "0");
    }

}
