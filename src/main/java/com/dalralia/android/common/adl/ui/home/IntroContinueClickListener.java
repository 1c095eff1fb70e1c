/*
 * Click handler on the intro screen that forwards each click to the intro activity's skipIntro
 * method.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class IntroContinueClickListener implements View.OnClickListener {

   final IntroActivity activity;

   IntroContinueClickListener(IntroActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      activity.skipIntro();
   }
}
