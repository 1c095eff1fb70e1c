/*
 * Runs every registered background task in turn on the IntentService worker thread, then completes
 * the wakeful intent it was started with. The session and connectivity check is repeated before
 * each task, so if the session ends or the connection drops partway through the loop, the
 * remaining tasks are skipped.
 */
package com.dalralia.android.common.adl.ui.background;

import android.app.IntentService;
import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;

public class AdlBackgroundService extends IntentService {
	private static final String TAG = LogUtil.tagFor(AdlBackgroundService.class);

	public AdlBackgroundService() {
		super("AdlBackgroundService");
	}

	
	private boolean shouldRun() {
		return
				AdlApplication.getInstance() != null
				&& AdlApplication.getInstance().isSessionReady()
				&& MediaUtil.isConnected();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (shouldRun()) {
				for (BackgroundTask task : BackgroundTaskRegistry.getTasks()) {
					if (shouldRun()) {
						task.run(this);
					}
				}
			}
		}
		catch (Exception x) {
			LogUtil.debugWithCause(TAG, "Error running background service", x);
		}
		AdlBackgroundReceiver.completeWakefulIntent(intent);
	}
}
