/*
 * Polls the activity's session every 100 ms on its handler until it is done, then calls onComplete
 * once and clears the session, which stops the polling.
 */
package com.dalralia.android.common.adl.ui.activity;

class AppIntentPollRunnable implements Runnable {
	final AppIntentActivity activity;
		
	AppIntentPollRunnable(AppIntentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.session!=null) {
			if (activity.session.isDone()) {
				// notify activity that task has finished
				activity.session.onComplete(activity);
				activity.session = null;
			} else {
				activity.handler.postDelayed(activity.pollTask, 100);
			}
		}
	}
}
