package com.dalralia.android.common.adl.ui.activity;

import android.os.Bundle;

/**
 * Shows the progress of the task an activity runs, and lets the user cancel it.
 */
public interface ProgressHandler {

	/**
	 * Starts showing a task's progress; a required task cannot be canceled.
	 */
	void show(String message, ProgressState progress, boolean required);

	/**
	 * Called as the task advances to refresh the shown status.
	 */
	void updateProgress(ProgressState progress);

	/**
	 * Shows the progress again, after {@link #dismiss()}, when a task is still being shown.
	 */
	void showIfNeeded();

	/**
	 * Hides the progress while the activity is paused.
	 */
	void dismiss();

	/**
	 * Ends the showing when the task is done.
	 */
	void reset();

	/**
	 * True once the user has canceled the current task.
	 */
	boolean isCanceled();

	void saveState(Bundle outState);
}
