package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;

/**
 * Ignores every step in the life of the activities.
 */
public class NoOpActivityListener implements ActivityLifecycle {

	/**
	 * Every method is empty; extend this class to handle only the steps of interest.
	 */
	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}
}
