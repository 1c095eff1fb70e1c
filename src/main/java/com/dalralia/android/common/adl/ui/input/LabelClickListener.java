/*
 * Click listener that forwards a tap on a label's text to the owning row's performHelp.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

/** Responds to label click. */
class LabelClickListener implements View.OnClickListener {
   final LabelRow row;

  LabelClickListener(LabelRow row) {
    this.row = row;
  }

  @Override
  public void onClick(View v) {
    row.performHelp();
  }

}
