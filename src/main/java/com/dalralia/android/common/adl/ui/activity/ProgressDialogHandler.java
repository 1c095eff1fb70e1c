package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a task's progress in a progress dialog.
 */
public class ProgressDialogHandler implements ProgressHandler, DialogInterface.OnCancelListener {

	private final Activity activity;
	private ProgressDialog dialog;
	private String message;
	private boolean required;
	private boolean showing;
	/**
	 * Volatile, so a read of isCanceled from any thread sees a cancel made on the UI thread.
	 */
	private volatile boolean canceled;

	public ProgressDialogHandler(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		// Restores message, required and showing so showIfNeeded can reopen the dialog after
		// recreation; canceled is not saved.
		if (savedInstanceState != null) {
			message = savedInstanceState.getString("progressMessage");
			required = savedInstanceState.getBoolean("progressRequired");
			showing = savedInstanceState.getBoolean("progressShowing");
		}
	}

	@Override
	public void show(String message, ProgressState progress, boolean required) {
		this.message = message;
		this.required = required;
		this.showing = true;
		this.canceled = false;
		showDialog();
		updateProgress(progress);
	}

	@Override
	public void updateProgress(ProgressState progress) {
		if (dialog != null && progress != null) {
			String status = progress.getStatusMessage();
			// Status text follows the message after a space: "Loading" with "40%" shows "Loading
			// 40%"; an empty status leaves the message alone.
			dialog.setMessage(status == null || status.length() == 0 ? message : message + " " + status);
		}
	}

	@Override
	public void showIfNeeded() {
		if (showing && dialog == null) {
			showDialog();
		}
	}

	@Override
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void reset() {
		dismiss();
		showing = false;
		canceled = false;
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void saveState(Bundle outState) {
		outState.putString("progressMessage", message);
		outState.putBoolean("progressRequired", required);
		outState.putBoolean("progressShowing", showing);
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		canceled = true;
		dialog = null;
	}

	private void showDialog() {
		// Without a message, or while the activity is finishing, no dialog is made.
		if (message == null || activity.isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		// A required task's dialog cannot be canceled by the user.
		dialog.setCancelable(!required);
		dialog.setOnCancelListener(this);
		dialog.show();
	}
}
