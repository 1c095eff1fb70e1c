/*
 * Click handler that forwards a save button press to the text-item activity's save.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditTextItemSaveClickListener implements View.OnClickListener {
	final EditTextItemActivity activity;
	EditTextItemSaveClickListener(EditTextItemActivity activity) { this.activity = activity; }
	@Override
	public void onClick(View view) { activity.save(); }
}
