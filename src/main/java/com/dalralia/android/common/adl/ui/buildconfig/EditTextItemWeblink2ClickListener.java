package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Calls openWeblink2 on the activity; the clicked view is not used.
 */
class EditTextItemWeblink2ClickListener implements View.OnClickListener {
	final EditTextItemActivity activity;
	EditTextItemWeblink2ClickListener(EditTextItemActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.openWeblink2(); }
}
