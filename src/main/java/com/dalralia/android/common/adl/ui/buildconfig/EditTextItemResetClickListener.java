package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditTextItemResetClickListener implements View.OnClickListener {
	final EditTextItemActivity activity;
	EditTextItemResetClickListener(EditTextItemActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.openWeblink(); }
}
