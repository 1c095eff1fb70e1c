/*
 * Click handler that forwards each click to the intro activity's skipForever method; it holds only
 * that activity.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class IntroSecondaryClickListener implements View.OnClickListener {

   final IntroActivity activity;

   IntroSecondaryClickListener(IntroActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      activity.skipForever();
   }
}
