/*
 * Dialog button handler that cancels, rather than dismisses, its dialog, so any cancel listener
 * set on it also runs.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

   final HomeActivity activity;

   DialogCancelListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int i) {
      dialog.cancel();
   }
}
