/*
 * Handles forwarded dashboard alarms one at a time on the IntentService worker thread. For each
 * one it hands the alarm time to the scheduler, then releases the wake lock the receiver acquired.
 */
package com.dalralia.android.common.adl.ui.dashboard;

import android.app.IntentService;
import android.content.Intent;

import com.dalralia.android.common.util.LogUtil;

public class DashboardAlarmService extends IntentService {
  
  private static final String LOG_TAG = LogUtil.tagFor(DashboardAlarmService.class);

  public DashboardAlarmService() {
    super("DashboardAlarmService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    long alarmTime = intent.getLongExtra("alarmTime", 0);
    DashboardAlarmScheduler.getInstance().onAlarmTriggered(alarmTime);
    DashboardAlarmReceiver.completeWakefulIntent(intent);
  }
}
