/*
 * Click handler for the delete confirmation's "Yes" button. It closes the dialog, then deletes the
 * row stored as pending data in the shared DataTableActions.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final DataTableActions actions;
	
	ConfirmDeleteListener(DataTableActions actions) {
		this.actions = actions;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		actions.deleteRow(actions.pendingData);
	}

}
