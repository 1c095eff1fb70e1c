/*
 * Dialog button handler that dismisses its dialog whichever button was pressed, closing it without
 * going through the cancel path.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

   final HomeActivity activity;

   DialogDismissListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int i) {
      dialog.dismiss();
   }
}
