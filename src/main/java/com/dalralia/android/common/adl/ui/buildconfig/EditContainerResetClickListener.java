package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditContainerResetClickListener implements View.OnClickListener {
	final EditContainerActivity activity;
	EditContainerResetClickListener(EditContainerActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.openWeblink(); }
}
