package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.util.LogUtil;

/**
 * Runs on the UI thread to show dialog id 3. Failures, for example after the activity has gone,
 * are only logged.
 */
class UpdateDialogRunnable implements Runnable {

   final NotificationUpdateThread checker;

   UpdateDialogRunnable(NotificationUpdateThread checker) {
      this.checker = checker;
   }

   @Override
   public void run() {
      try {
         checker.owner.activity.showDialog(3);
      } catch (Exception e) {
         LogUtil.verboseWithCause(HomeDialogManager.logTag, "Unable to open ADL updated dialog", e);
      }
   }
}
