/*
 * Dialog button handler that finishes the home activity when pressed, whichever button index the
 * dialog passes.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {

   final HomeActivity activity;

   FinishActivityListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int i) {
      activity.finish();
   }
}
