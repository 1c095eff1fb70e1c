package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog second-weblink handler; opens the second weblink of the option the dialog was opened for.
 */
class DialogWeblink2Listener implements View.OnClickListener {
	final AbstractConfigOptionActivity activity;
	final Dialog dialog;

	DialogWeblink2Listener(AbstractConfigOptionActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is left open, so it is still there when the user comes back from the link.
		activity.openWeblink2(dialog);
	}
}
