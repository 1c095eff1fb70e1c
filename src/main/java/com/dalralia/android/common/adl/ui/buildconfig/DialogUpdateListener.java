package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Update handler: applies the dialog's quantity through applyQuantity, then dismisses the dialog.
 */
class DialogUpdateListener implements View.OnClickListener {
	final AbstractConfigOptionActivity activity;
	final Dialog dialog;

	DialogUpdateListener(AbstractConfigOptionActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// applyQuantity gets the dialog while it is still showing; dismissal comes after.
		activity.applyQuantity(dialog);
		dialog.dismiss();
	}
}
