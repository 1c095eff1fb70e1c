package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Calls openAddOptions on the activity; the clicked view is ignored.
 */
class EditConfigOptionsClickListener implements View.OnClickListener {
	final EditConfigActivity activity;
	EditConfigOptionsClickListener(EditConfigActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View view) { activity.openAddOptions(); }
}
