/*
 * Forwards taps on a group's help button to showHelp on the owning ControlGroupLayout.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
  final ControlGroupLayout owner;

  HelpClickListener(ControlGroupLayout owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.showHelp();
  }
}
