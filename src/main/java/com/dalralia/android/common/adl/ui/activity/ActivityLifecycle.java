package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;

/**
 * Told of each step in the life of the app's activities.
 */
public interface ActivityLifecycle {

	/**
	 * Each method receives the activity going through that step of its life.
	 */
	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onRestart(Activity activity);

	void onDestroy(Activity activity);
}
