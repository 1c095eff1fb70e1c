/*
 * Dialog button handler that dismisses the dialog, asks the application to perform upgrade 1, then
 * starts InitActivity with op 2002 and a flush flag and finishes the home activity.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.init.InitActivity;

class FlushCacheDialogListener implements DialogInterface.OnClickListener {

   final HomeActivity activity;

   FlushCacheDialogListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int id) {
      dialog.dismiss();
      AdlApplication.getInstance().performUpgrade(1);
      Intent i = new Intent(activity, InitActivity.class);
      i.putExtra("op", 2002);
      i.putExtra("flush", true);
      activity.startActivity(i);
      activity.finish();
   }
}
