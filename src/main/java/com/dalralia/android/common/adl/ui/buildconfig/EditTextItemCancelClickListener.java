package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditTextItemCancelClickListener implements View.OnClickListener {
	final EditTextItemActivity activity;
	EditTextItemCancelClickListener(EditTextItemActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.deleteItem(); }
}
