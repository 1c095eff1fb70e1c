/*
 * Click handler that forwards a second-weblink button press to the container activity's
 * openWeblink2.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditContainerWeblink2ClickListener implements View.OnClickListener {
	final EditContainerActivity activity;
	EditContainerWeblink2ClickListener(EditContainerActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.openWeblink2(); }
}
