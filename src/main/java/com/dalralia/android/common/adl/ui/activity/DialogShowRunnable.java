/*
 * When run on the UI thread, shows the delegate's error dialog, id 6301; an exception from
 * showDialog is logged with the pending message instead of propagating.
 */
package com.dalralia.android.common.adl.ui.activity;

import com.dalralia.android.common.util.LogUtil;

class DialogShowRunnable implements Runnable {
	final ActivityDelegate host;
	
	DialogShowRunnable(ActivityDelegate host) {
		this.host = host;
	}

	@Override
	public void run() {
		try {
			host.activity.showDialog(6301); // error dialog
		} catch (Exception e) {
			LogUtil.verboseWithCause(ActivityDelegate.TAG, "Error opening dialog to display non fatal error: " + host.errorMessage, e);
		}
	}
}
