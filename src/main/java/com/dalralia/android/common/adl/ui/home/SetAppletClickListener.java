/*
 * Click handler that forwards each click to the home activity's openAppletSelector method.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class SetAppletClickListener implements View.OnClickListener {

   final HomeActivity activity;

   SetAppletClickListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      activity.openAppletSelector();
   }
}
