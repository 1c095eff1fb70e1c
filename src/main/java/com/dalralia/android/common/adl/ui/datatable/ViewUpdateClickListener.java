package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

/**
 * Starts the update of the viewed row when the update button is clicked.
 */
class ViewUpdateClickListener implements View.OnClickListener {
	
	final DataTableViewActivity activity;
	
	ViewUpdateClickListener(DataTableViewActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view is ignored; the activity acts on the row it is showing.
		activity.onUpdateClicked();
	}
   };
