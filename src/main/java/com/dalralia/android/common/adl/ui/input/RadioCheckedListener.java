/*
 * Check-change handler that writes the key mapped to the checked button into the validator, or the
 * empty string when no button is checked.
 */
package com.dalralia.android.common.adl.ui.input;

import android.widget.RadioGroup;

class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final RadioChoiceInput owner;

    RadioCheckedListener(RadioChoiceInput owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String value = group.getCheckedRadioButtonId() == -1 ? "" : owner.valueByButtonId.get(group.getCheckedRadioButtonId());
        owner.getValidator().setValue(value);
    }
}
