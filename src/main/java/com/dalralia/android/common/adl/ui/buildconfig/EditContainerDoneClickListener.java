package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditContainerDoneClickListener implements View.OnClickListener {
	final EditContainerActivity activity;
	EditContainerDoneClickListener(EditContainerActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.removeItem(); }
}
