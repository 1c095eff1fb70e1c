/*
 * Click handler that forwards a delete button press to the text-item activity's deleteItem method.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class EditTextItemDeleteClickListener implements View.OnClickListener {
	final EditTextItemActivity activity;
	EditTextItemDeleteClickListener(EditTextItemActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) { activity.deleteItem(); }
}
