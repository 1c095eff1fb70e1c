/*
 * Dialog button handler that dismisses the dialog first and then asks the edit-config activity to
 * save its configuration.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class DismissAndSaveClickListener implements DialogInterface.OnClickListener {
	final EditConfigActivity activity;
	DismissAndSaveClickListener(EditConfigActivity activity) { this.activity = activity; }
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.saveConfig();
	}
}
