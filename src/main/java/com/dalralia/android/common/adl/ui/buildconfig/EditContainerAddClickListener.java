/*
 * Click handler that forwards an add button press to the container activity's pickItem.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditContainerAddClickListener implements View.OnClickListener {
	final EditContainerActivity activity;
	EditContainerAddClickListener(EditContainerActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.pickItem(); }
}
