package com.dalralia.android.common.adl.ui.input;

import android.view.View;

/**
 * Sends clicks on the group label to the same help handling as the help button.
 */
class LabelClickListener2 implements View.OnClickListener {
  final ControlGroupLayout owner;

  LabelClickListener2(ControlGroupLayout owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    owner.showErrorDialogs();
  }
}
