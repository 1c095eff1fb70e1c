/*
 * Click handler that forwards a remove button press to the container activity's removeItem.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditContainerRemoveClickListener implements View.OnClickListener {
	final EditContainerActivity activity;
	EditContainerRemoveClickListener(EditContainerActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.removeItem(); }
}
