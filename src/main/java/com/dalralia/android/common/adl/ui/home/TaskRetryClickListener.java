/*
 * Click handler that runs the given home tab's onSelect again and passes any exception it throws
 * to the home activity's delegate for error handling.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class TaskRetryClickListener implements View.OnClickListener {

   final HomeActivity activity;
   final HomeTab tab;

   TaskRetryClickListener(HomeActivity activity, HomeTab tab) {
      this.activity = activity;
      this.tab = tab;
   }

   @Override
   public void onClick(View view) {
      try {
         tab.onSelect();
      } catch (Exception e) {
         activity.activityDelegate.handleError(e);
      }
   }
}
