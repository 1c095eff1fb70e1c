package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Remove handler: deselects the dialog's option, then always dismisses the dialog.
 */
class DialogRemoveListener implements View.OnClickListener {
	final AbstractConfigOptionActivity activity;
	final Dialog dialog;

	DialogRemoveListener(AbstractConfigOptionActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The option is deselected through the dialog before the dialog is dismissed.
		activity.deselectOption(dialog);
		dialog.dismiss();
	}
}
