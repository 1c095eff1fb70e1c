package com.dalralia.android.common.adl.ui.input;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the typed text as the field's value.
 */
class TextInputWatcher implements TextWatcher {
    final TextInput owner;

    TextInputWatcher(TextInput owner) {
        this.owner = owner;
    }

    /**
     * Only the final text matters, so the before and during callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every edit, so the validator always holds the whole current text, not just the
     * change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        owner.getValidator().setValue(s.toString());
    }

}
