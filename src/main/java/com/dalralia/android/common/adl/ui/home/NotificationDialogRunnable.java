package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.util.LogUtil;

/**
 * Runs on the UI thread to show dialog id 1, which asks whether to view the new notifications.
 * Failures, for example after the activity has gone, are only logged.
 */
class NotificationDialogRunnable implements Runnable {

   final NotificationUpdateThread checker;

   NotificationDialogRunnable(NotificationUpdateThread checker) {
      this.checker = checker;
   }

   @Override
   public void run() {
      try {
         checker.owner.activity.showDialog(1);
      } catch (Exception e) {
         LogUtil.verboseWithCause(HomeDialogManager.logTag, "Unable to open notifications dialog", e);
      }
   }
}
