/*
 * Timer callback that closes the intro activity, posting the finish to the UI thread because Timer
 * runs its tasks on its own thread.
 */
package com.dalralia.android.common.adl.ui.home;

import java.util.TimerTask;

class FinishIntroTimerTask extends TimerTask {

   final IntroActivity activity;

   FinishIntroTimerTask(IntroActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.runOnUiThread(new FinishIntroRunnable(this));
   }
}
