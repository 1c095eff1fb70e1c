/*
 * Click handler that runs a new AppVersionTask through the home activity's runTask with the label
 * "Preparing for update".
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class UpdatePrepClickListener implements View.OnClickListener {

   final HomeActivity activity;

   UpdatePrepClickListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      activity.runTask(new AppVersionTask(), "Preparing for update");
   }
}
