/*
 * Click handler that finishes the container activity through finishWithConfig when save is
 * pressed.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditContainerSaveClickListener implements View.OnClickListener {
	final EditContainerActivity activity;
	EditContainerSaveClickListener(EditContainerActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View view) { activity.finishWithConfig(); }
}
