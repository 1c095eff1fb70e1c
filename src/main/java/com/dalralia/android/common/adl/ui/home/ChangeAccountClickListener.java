/*
 * Click handler that forwards each click on the settings screen to the settings activity's
 * changeAccount method.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class ChangeAccountClickListener implements View.OnClickListener {

   final EditSettingsActivity activity;

   ChangeAccountClickListener(EditSettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      activity.changeAccount();
   }
}
