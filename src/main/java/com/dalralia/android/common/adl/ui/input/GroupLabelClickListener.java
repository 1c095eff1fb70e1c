/*
 * Opens a group's help when its label is tapped, by calling showHelp on the owning
 * ControlGroupLayout.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

class GroupLabelClickListener implements View.OnClickListener {
  final ControlGroupLayout owner;

  GroupLabelClickListener(ControlGroupLayout owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.showHelp();
  }
}
