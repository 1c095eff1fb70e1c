/*
 * Click handler that asks the edit-config activity to open its power picker.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditConfigPowerClickListener implements View.OnClickListener {
	final EditConfigActivity activity;
	EditConfigPowerClickListener(EditConfigActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View view) { activity.openPowerPicker(); }
}
