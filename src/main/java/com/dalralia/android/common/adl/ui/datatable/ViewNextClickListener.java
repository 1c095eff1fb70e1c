package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

/**
 * Moves the view activity to the next record when clicked.
 */
class ViewNextClickListener implements View.OnClickListener {
	
	final DataTableViewActivity activity;
	
	ViewNextClickListener(DataTableViewActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showNext();
	}
   };
