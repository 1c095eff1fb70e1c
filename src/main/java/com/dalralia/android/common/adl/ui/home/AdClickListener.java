/*
 * Click handler that asks the application's activity router to open the ad bar target URL from the
 * config provider, tagged "Ad", from the home activity.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApplication;

class AdClickListener implements View.OnClickListener {

   final HomeActivity activity;

   AdClickListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      AdlApplication.getInstance().getActivityRouter().openUrl(activity, AdlApplication.getInstance().getConfigProvider().getAdBarTarget(), "Ad");
   }
}
