/*
 * Click handler that forwards each click to the home activity's requestAccess method.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class RequestAccessClickListener implements View.OnClickListener {

   final HomeActivity activity;

   RequestAccessClickListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      activity.requestAccess();
   }
}
