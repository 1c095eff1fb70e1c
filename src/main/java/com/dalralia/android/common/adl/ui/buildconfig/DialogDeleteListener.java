package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Delete handler: applies the dialog's quantity through applyQuantity, then dismisses the dialog.
 */
class DialogDeleteListener implements View.OnClickListener {
	final AbstractConfigOptionActivity activity;
	final Dialog dialog;

	DialogDeleteListener(AbstractConfigOptionActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.applyQuantity(dialog);
		dialog.dismiss();
	}
}
