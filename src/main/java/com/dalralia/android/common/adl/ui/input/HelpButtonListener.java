/*
 * Click listener that forwards a tap on a label row's help button to that row's performHelp.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

/** Responds to button click. */
class HelpButtonListener implements View.OnClickListener {
   final LabelRow row;

  HelpButtonListener(LabelRow row) {
    this.row = row;
  }

  @Override
  public void onClick(View v) {
    row.performHelp();
  }

}
