package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog Apply handler; opens the second weblink of the option the dialog was opened for.
 */
class DialogApplyListener implements View.OnClickListener {
	final AbstractConfigOptionActivity activity;
	final Dialog dialog;

	DialogApplyListener(AbstractConfigOptionActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.openWeblink2(dialog);
	}
}
