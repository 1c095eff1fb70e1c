/*
 * Item click handler for an adapter view whose items are Screen objects: it reads the item at the
 * clicked position and passes it to the home activity's performAction, so the adapter must return
 * Screen items or the cast fails.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;

class AppletItemClickListener implements AdapterView.OnItemClickListener {

   final HomeActivity activity;

   AppletItemClickListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
      Screen action = (Screen) parent.getAdapter().getItem(pos);
      activity.performAction(action);
   }
}
