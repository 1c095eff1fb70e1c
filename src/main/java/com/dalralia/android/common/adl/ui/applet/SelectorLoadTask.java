package com.dalralia.android.common.adl.ui.applet;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the applet selector document in the background, then shows it; a failure shows the error
 * dialog.
 */
class SelectorLoadTask extends BackgroundTask {

	private final String selectorUrl;
	private JSONObject selector;

	SelectorLoadTask(String selectorUrl) {
		this.selectorUrl = selectorUrl;
	}

	@Override
	public void doWork() throws JSONException {
		// Runs in the background; the result is kept for onComplete.
		selector = AppletSelectorCache.getInstance().getSelector(selectorUrl);
	}

	@Override
	public void onComplete(Activity activity) {
		// Assumes the task was started by an AppletSelectorActivity.
		AppletSelectorActivity selectorActivity = (AppletSelectorActivity) activity;
		if (getError() == null) {
			selectorActivity.showSelector(selector);
		} else {
			selectorActivity.activityDelegate.handleError(getError());
		}
	}
}
