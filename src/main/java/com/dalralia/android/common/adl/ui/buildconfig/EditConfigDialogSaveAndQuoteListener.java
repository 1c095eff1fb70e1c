/*
 * Click handler for a dialog's save-and-quote button. It passes the dialog and the clicked view to
 * the activity's onSaveClicked with the flag set to true.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

class EditConfigDialogSaveAndQuoteListener implements View.OnClickListener {
	final EditConfigActivity activity;
	final Dialog dialog;
	EditConfigDialogSaveAndQuoteListener(EditConfigActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View view) { activity.onSaveClicked(dialog, view, true); }
}
