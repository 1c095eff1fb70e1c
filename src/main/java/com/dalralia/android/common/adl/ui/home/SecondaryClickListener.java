package com.dalralia.android.common.adl.ui.home;

import android.view.View;

/**
 * Click handler that opens the applet selector.
 */
class SecondaryClickListener implements View.OnClickListener {

   final HomeActivity activity;

   SecondaryClickListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      activity.openAppletSelector();
   }
}
