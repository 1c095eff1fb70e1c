/*
 * Click handler that forwards a weblink button press to the text-item activity's openWeblink
 * method.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditTextItemWeblinkClickListener implements View.OnClickListener {
	final EditTextItemActivity activity;
	EditTextItemWeblinkClickListener(EditTextItemActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.openWeblink(); }
}
