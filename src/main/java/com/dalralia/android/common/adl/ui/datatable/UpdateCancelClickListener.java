/*
 * Passes each click on the view it is attached to on to the update activity's cancel method.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

class UpdateCancelClickListener implements View.OnClickListener {
	
	/**
	 * Activity containing the widget
	 */
	final DataTableUpdateActivity activity;
	
	UpdateCancelClickListener(DataTableUpdateActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.cancel();
	}
   };
