/*
 * Click handler that forwards a save button press to the edit-config activity's requestSave.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditConfigSaveClickListener implements View.OnClickListener {
	final EditConfigActivity activity;
	EditConfigSaveClickListener(EditConfigActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View view) { activity.requestSave(); }
}
