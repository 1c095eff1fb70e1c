package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;

import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;
import com.dalralia.android.common.adl.ui.AdlApplication;

class AppIntentTask extends BackgroundTask {
	private String target;
	private String packageName;
	private String version;
	
	public AppIntentTask(String packageName, String version, String target) {
		this.packageName = packageName;
		this.version = version;
		this.target = target;
	}

	@Override
	public void doWork() {
		// Missing values fall back to the current account and app names.
		if (packageName==null) {
			packageName = AdlApplication.getInstance().getAccountName();
		}
		if (version==null) {
			version = AdlApplication.getInstance().getAppName();
		}
		boolean appChanged = !StringUtils.equal(packageName, AdlApplication.getInstance().getAccountName()) ||
							 !StringUtils.equal(version, AdlApplication.getInstance().getAppName());
		// The target is translated only for a ready session on the same account and app.
		if (AdlApplication.getInstance().isSessionReady() && !appChanged) {
			target = AppIntentActivity.buildTranslatedUrl(target);
		}
	}

	@Override
	public void onComplete(Activity activity) {
		// The target is handled even after an error; the error is only logged.
		if (getError()!=null) {
			LogUtil.warning(AppIntentActivity.logTag, "Error handling target: " + target);
		}
		((AppIntentActivity)activity).handleTarget(packageName, version, target);
	}
}
