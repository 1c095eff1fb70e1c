package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog weblink handler; opens the weblink of the option the dialog was opened for.
 */
class DialogWeblinkListener implements View.OnClickListener {
	final AbstractConfigOptionActivity activity;
	final Dialog dialog;

	DialogWeblinkListener(AbstractConfigOptionActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is left open, so it is still there when the user comes back from the link.
		activity.openWeblink(dialog);
	}
}
