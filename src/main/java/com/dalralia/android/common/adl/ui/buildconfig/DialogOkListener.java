package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog OK handler; the static handleOk gets both the activity and the dialog.
 */
class DialogOkListener implements View.OnClickListener {
	final AbstractConfigOptionActivity activity;
	final Dialog dialog;

	DialogOkListener(AbstractConfigOptionActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AbstractConfigOptionActivity.handleOk(activity, dialog);
	}
}
