/*
 * Cancels its dialog when the bound view is clicked; unlike dismiss, cancel also runs any cancel
 * listener set on the dialog.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
	final AbstractConfigOptionActivity activity;
	final Dialog dialog;

	DialogCancelListener(AbstractConfigOptionActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.cancel();
	}
}
