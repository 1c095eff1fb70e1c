/*
 * Dialog button that cancels its dialog and finishes the download activity, ending the screen
 * without starting any download.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final BaseDownloadActivity activity;

	CancelClickListener(BaseDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.finish();
	}
}
