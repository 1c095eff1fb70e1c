/*
 * Dialog button that finishes its DownloadDocumentActivity and leaves the dialog itself untouched.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final DownloadDocumentActivity activity;

	FinishClickListener(DownloadDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.finish();
	}
}
