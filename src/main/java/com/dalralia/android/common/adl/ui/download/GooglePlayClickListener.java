package com.dalralia.android.common.adl.ui.download;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Dialog button that opens the store page for the package named by packageName, and finishes the
 * activity only if the store opened.
 */
class GooglePlayClickListener implements DialogInterface.OnClickListener {
	final DownloadDocumentActivity activity;
	final String packageName;

	GooglePlayClickListener(DownloadDocumentActivity activity, String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		try {
			activity.startActivity(intent);
			activity.finish();
		} catch (ActivityNotFoundException ex) {
			// No app handles market: links, so the activity stays open.
			Toast.makeText(activity, "Unable to open Google Play.", Toast.LENGTH_LONG).show();
		}
	}
}
