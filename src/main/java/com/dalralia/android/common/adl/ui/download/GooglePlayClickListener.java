package com.dalralia.android.common.adl.ui.download;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Dialog button that opens the store page for the package named by url, and finishes the activity
 * only if the store opened.
 */
class GooglePlayClickListener implements DialogInterface.OnClickListener {
	final DownloadDocumentActivity activity;
	final String url;

	GooglePlayClickListener(DownloadDocumentActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + url));
		try {
			activity.startActivity(intent);
			activity.finish();
		} catch (ActivityNotFoundException ex) {
			// No app handles market: links, so the activity stays open.
			Toast.makeText(activity, "Unable to open Google Play.", Toast.LENGTH_LONG).show();
		}
	}
}
