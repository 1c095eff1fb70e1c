package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

/**
 * Asks to delete the viewed row when the delete button is clicked.
 */
class ViewDeleteClickListener implements View.OnClickListener {
	
	final DataTableViewActivity activity;
	
	ViewDeleteClickListener(DataTableViewActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view is ignored; the activity acts on the row it is showing.
		activity.onDeleteClicked();
	}
   };
