/*
 * Dialog button handler that opens the store details page for a package through a market URI, and
 * shows a toast when no activity can handle that intent.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class MarketClickListener implements DialogInterface.OnClickListener {
	final AdlNavigator host;
	final String packageName;
	final Activity activity;
	
	MarketClickListener(AdlNavigator host, String packageName, Activity activity) {
		this.host = host;
		this.packageName = packageName;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Open Google Play in the device market to download the application
		Intent app = new Intent(Intent.ACTION_VIEW);
		app.setData(Uri.parse("market://details?id=" + packageName));
		try {
			activity.startActivity(app);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Unable to open Google Play.", Toast.LENGTH_LONG).show();
		}	
	}
}
