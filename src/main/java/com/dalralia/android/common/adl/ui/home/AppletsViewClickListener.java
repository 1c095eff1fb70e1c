/*
 * Click handler that starts the applet chooser screen, picking the carousel variant or the default
 * list variant from the config parameter "appletsview".
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.Intent;
import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;

class AppletsViewClickListener implements View.OnClickListener {

   final HomeActivity activity;

   AppletsViewClickListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      Intent intent;
      String appletsView = AdlApplication.getInstance().getConfig().getParam("appletsview");

      // Only the exact value "carousel" picks the carousel activity; a missing parameter or any
      // other value, such as "Carousel", falls back to SetAppletActivity.
      if (appletsView != null && appletsView.equals("carousel")) {
         intent = new Intent(view.getContext(), SetAppletCarouselActivity.class);
      } else {
         intent = new Intent(view.getContext(), SetAppletActivity.class);
      }

      activity.startActivity(intent);
   }
}
