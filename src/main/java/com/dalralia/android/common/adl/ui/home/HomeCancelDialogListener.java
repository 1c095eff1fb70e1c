/*
 * Dialog button handler that cancels its dialog, which also runs any cancel listener attached to
 * it, whichever button is pressed.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class HomeCancelDialogListener implements DialogInterface.OnClickListener {

   final HomeActivity activity;

   HomeCancelDialogListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int i) {
      dialog.cancel();
   }
}
