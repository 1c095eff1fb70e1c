/*
 * Positive button of the confirm and view-old dialogs: it dismisses the dialog and calls
 * startDownload(true), forcing a fresh download with no more prompts.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.DialogInterface;

class DownloadNewClickListener implements DialogInterface.OnClickListener {
	final BaseDownloadActivity activity;

	DownloadNewClickListener(BaseDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.startDownload(true);
	}
}
