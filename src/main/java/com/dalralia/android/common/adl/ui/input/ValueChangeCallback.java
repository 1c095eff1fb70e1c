/*
 * Declares a single callback, onChange, which is handed an ActionRow.
 */
package com.dalralia.android.common.adl.ui.input;

public interface ValueChangeCallback {
    void onChange(ActionRow row);
}
