/*
 * Background task that resolves an app-intent target. A missing account or app name falls back to
 * the current one, and the target is translated only when the session is ready and neither name
 * differs from the current ones. On completion it logs any error and passes both names and the
 * target, translated or not, to the AppIntentActivity.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;

import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;
import com.dalralia.android.common.adl.ui.AdlApplication;

class AppIntentTask extends BackgroundTask {
	private String target;
	private String accountName;
	private String appName;
	
	public AppIntentTask(String accountName, String appName, String target) {
		this.accountName = accountName;
		this.appName = appName;
		this.target = target;
	}

	@Override
	public void doWork() {
		if (accountName==null) {
			accountName = AdlApplication.getInstance().getAccountName();
		}
		if (appName==null) {
			appName = AdlApplication.getInstance().getAppName();
		}
		boolean appChanged = !StringUtils.equal(accountName, AdlApplication.getInstance().getAccountName()) ||
							 !StringUtils.equal(appName, AdlApplication.getInstance().getAppName());
		if (AdlApplication.getInstance().isSessionReady() && !appChanged) {
			target = AppIntentActivity.translateUrl(target);
		}
	}

	@Override
	public void onComplete(Activity activity) {
		if (getError()!=null) {
			LogUtil.warning(AppIntentActivity.logTag, "Error handling target: " + target);
		}
		((AppIntentActivity)activity).handleTarget(accountName, appName, target);
	}
}
