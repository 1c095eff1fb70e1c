package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

/**
 * Reloads the view activity's data when the refresh button is clicked.
 */
class ViewRefreshClickListener implements View.OnClickListener {
	
	final DataTableViewActivity activity;
	
	ViewRefreshClickListener(DataTableViewActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.refresh();
	}
   };
