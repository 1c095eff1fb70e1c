package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditConfigResetClickListener implements View.OnClickListener {
	final EditConfigActivity activity;
	EditConfigResetClickListener(EditConfigActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View view) { activity.onPowerClicked(); }
}
