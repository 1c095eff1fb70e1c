package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditContainerDeleteClickListener implements View.OnClickListener {
	final EditContainerActivity activity;
	EditContainerDeleteClickListener(EditContainerActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.openWeblink2(); }
}
