/*
 * Turns a dashboard alarm broadcast into a start of DashboardAlarmService, passing the alarm time
 * (0 if absent) and holding a wake lock until the service finishes.
 */
package com.dalralia.android.common.adl.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class DashboardAlarmReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    long alarmTime = intent.getLongExtra("alarmTime", 0);
    Intent service = new Intent(context, DashboardAlarmService.class);
    service.putExtra("alarmTime", alarmTime);
    startWakefulService(context, service);
  }
}
