package com.dalralia.android.common.adl.ui.background;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the alarm set by BackgroundScheduler and starts AdlBackgroundService while holding a wake
 * lock, which the service releases when its tasks are done.
 */
public class AdlBackgroundReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm's intent is not read; every alarm starts the service with a wake lock held.
		startWakefulService(context, new Intent(context, AdlBackgroundService.class));
	}
}
