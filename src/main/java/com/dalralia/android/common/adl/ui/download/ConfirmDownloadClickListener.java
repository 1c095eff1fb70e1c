/*
 * Dialog button that dismisses its dialog and calls startDownload(true), so the new task runs
 * forced and shows no further prompt.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.DialogInterface;

class ConfirmDownloadClickListener implements DialogInterface.OnClickListener {
	final BaseDownloadActivity activity;

	ConfirmDownloadClickListener(BaseDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.startDownload(true);
	}
}
