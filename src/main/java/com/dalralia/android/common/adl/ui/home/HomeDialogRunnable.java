package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.util.LogUtil;

/**
 * Runs on the UI thread to show one of Home's dialogs by id: 1 asks whether to view the new
 * notifications, 3 offers the restart after a cache flush. Failures, for example after the
 * activity has gone, are only logged.
 */
class HomeDialogRunnable implements Runnable {

   final NotificationUpdateThread checker;
   final int dialogId;

   HomeDialogRunnable(NotificationUpdateThread checker, int dialogId) {
      this.checker = checker;
      this.dialogId = dialogId;
   }

   @Override
   public void run() {
      try {
         checker.owner.activity.showDialog(dialogId);
      } catch (Exception e) {
         LogUtil.verboseWithCause(HomeDialogManager.logTag, "Unable to open home dialog " + dialogId, e);
      }
   }
}
