/*
 * Tells the activity, through onItemChanged, that its item changed whenever the bound view is
 * clicked.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	
	final AbstractConfigOptionActivity activity;

	SaveClickListener(AbstractConfigOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		
		activity.onItemChanged();
	}
}
