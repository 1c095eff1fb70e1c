package com.dalralia.android.common.adl.ui.home;

import android.widget.CompoundButton;

import com.dalralia.android.common.adl.ui.activity.FilteredListAdapter;

/**
 * Only a change to checked selects the key. Unchecking does nothing here.
 */
class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {

   final HomeActivity activity;
   final FilteredListAdapter callback;
   final String key;

   SettingToggleListener(HomeActivity activity, FilteredListAdapter callback, String key) {
      this.activity = activity;
      this.callback = callback;
      this.key = key;
   }

   @Override
   public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
      if (b) {
         callback.setFilter(key);
      }
   }
}
