/*
 * Passes each click on the view it is attached to on to the update activity's validateAndSave
 * method.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

class UpdateSubmitClickListener implements View.OnClickListener {
	
	final DataTableUpdateActivity activity;
	
	UpdateSubmitClickListener(DataTableUpdateActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.validateAndSave();
	}
   };
