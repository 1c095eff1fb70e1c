/*
 * Links a validator to its control: each reported change first refreshes the control's view
 * visibility and colors, then passes the control to its group's onRowChanged.
 */
package com.dalralia.android.common.adl.ui.input;

class ControlListener implements ValidationListener {
  final InputControl control;

  ControlListener(InputControl control) {
    this.control = control;
  }

  @Override
  public void onValueChanged(InputValidator validator) {
    control.updateVisibility();
    control.getGroup().onRowChanged(control);
  }
}
