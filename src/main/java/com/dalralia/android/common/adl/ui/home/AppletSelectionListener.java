/*
 * Selection handler that keeps the home activity's carousel label in step with the adapter view:
 * the Screen item at a newly selected position goes to setCarouselLabel, and losing the selection
 * passes null.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;

class AppletSelectionListener implements AdapterView.OnItemSelectedListener {

   final HomeActivity activity;

   AppletSelectionListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
      Screen action = (Screen) parent.getAdapter().getItem(pos);
      activity.setCarouselLabel(action);
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
      activity.setCarouselLabel(null);
   }
}
