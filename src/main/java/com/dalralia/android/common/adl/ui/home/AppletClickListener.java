/*
 * Click handler bound to one Screen: each click opens that screen through the application's
 * activity router, and any exception it throws goes to the home activity's delegate for error
 * handling.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;

class AppletClickListener implements View.OnClickListener {

   final HomeActivity activity;
   final Screen applet;

   AppletClickListener(HomeActivity activity, Screen applet) {
      this.activity = activity;
      this.applet = applet;
   }

   @Override
   public void onClick(View view) {
      try {
         AdlApplication.getInstance().getActivityRouter().openScreen(activity, applet);
      } catch (Exception e) {
         activity.activityDelegate.handleError(e);
      }
   }
}
