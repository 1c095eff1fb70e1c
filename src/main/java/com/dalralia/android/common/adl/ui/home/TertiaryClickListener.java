package com.dalralia.android.common.adl.ui.home;

import android.view.View;

/**
 * Click handler that opens the notifications screen.
 */
class TertiaryClickListener implements View.OnClickListener {

   final HomeActivity activity;

   TertiaryClickListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      activity.openNotifications();
   }
}
