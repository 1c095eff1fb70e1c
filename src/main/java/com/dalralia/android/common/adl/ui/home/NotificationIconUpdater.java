/*
 * UI-thread step posted by the notification checker: it sets the notification button to the on or
 * off drawable according to the dialog manager's hasNewNotifications flag, then asks the home
 * activity to refresh its toolbar icons.
 */
package com.dalralia.android.common.adl.ui.home;

import android.widget.ImageButton;

import com.dalralia.android.common.DrawableIds;

class NotificationIconUpdater implements Runnable {

   final NotificationUpdateThread checker;
   final ImageButton button;

   NotificationIconUpdater(NotificationUpdateThread checker, ImageButton button) {
      this.checker = checker;
      this.button = button;
   }

   @Override
   public void run() {
      if (checker.owner.hasNewNotifications) {
         button.setImageResource(DrawableIds.notifyon_nobg);
      } else {
         button.setImageResource(DrawableIds.notifyoff_nobg);
      }

      checker.owner.activity.refreshToolbarIcons();
   }
}
