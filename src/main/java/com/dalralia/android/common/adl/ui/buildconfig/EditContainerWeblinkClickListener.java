/*
 * Click handler that forwards a weblink button press to the container activity's openWeblink
 * method.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditContainerWeblinkClickListener implements View.OnClickListener {
	final EditContainerActivity activity;
	EditContainerWeblinkClickListener(EditContainerActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.openWeblink(); }
}
