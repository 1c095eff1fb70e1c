package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditConfigAddClickListener implements View.OnClickListener {
	final EditConfigActivity activity;
	EditConfigAddClickListener(EditConfigActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View view) { activity.openPowerPicker(); }
}
