package com.dalralia.android.common.adl.ui.home;

import android.widget.CompoundButton;

import com.dalralia.android.common.adl.ui.activity.FilteredListAdapter;

/**
 * Only a change to checked selects the filter. Unchecking does nothing here.
 */
class CarouselFilterListener implements CompoundButton.OnCheckedChangeListener {

   final HomeActivity activity;
   final FilteredListAdapter adapter;
   final String filter;

   CarouselFilterListener(HomeActivity activity, FilteredListAdapter adapter, String filter) {
      this.activity = activity;
      this.adapter = adapter;
      this.filter = filter;
   }

   @Override
   public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
      // Ignoring unchecks leaves the last chosen filter in place even when no button ends up
      // checked.
      if (checked) {
         adapter.setFilter(filter);
      }
   }
}
