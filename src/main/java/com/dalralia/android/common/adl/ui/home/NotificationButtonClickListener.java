/*
 * Click handler that forwards each click to the home activity's openNotifications method; it holds
 * no other state.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class NotificationButtonClickListener implements View.OnClickListener {

   final HomeActivity activity;

   NotificationButtonClickListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      activity.openNotifications();
   }
}
