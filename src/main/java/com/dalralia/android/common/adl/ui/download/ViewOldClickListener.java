/*
 * Negative button of the view-old dialog: it cancels the dialog and passes the stored file to
 * onFileReady, skipping the newer download.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.DialogInterface;

import java.io.File;

class ViewOldClickListener implements DialogInterface.OnClickListener {
	final BaseDownloadActivity activity;
	final File file;

	ViewOldClickListener(BaseDownloadActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.onFileReady(file);
	}
}
