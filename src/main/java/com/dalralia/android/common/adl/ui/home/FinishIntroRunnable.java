/*
 * UI-thread step that finishes the intro activity held by the timer task that posted it.
 */
package com.dalralia.android.common.adl.ui.home;

class FinishIntroRunnable implements Runnable {

   final FinishIntroTimerTask timerTask;

   FinishIntroRunnable(FinishIntroTimerTask timerTask) {
      this.timerTask = timerTask;
   }

   @Override
   public void run() {
      timerTask.activity.finish();
   }
}
