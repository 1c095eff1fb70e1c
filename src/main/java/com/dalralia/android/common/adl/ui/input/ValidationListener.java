/*
 * Callback that InputValidator invokes with itself when its value, validity, error text, or hidden
 * or disabled flag changes.
 */
package com.dalralia.android.common.adl.ui.input;

public interface ValidationListener {
  public void onValueChanged(InputValidator validator);
}
