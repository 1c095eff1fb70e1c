package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog Apply handler; the static handleApply gets both the activity and the dialog.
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
		AbstractConfigOptionActivity.handleApply(activity, dialog);
	}
}
