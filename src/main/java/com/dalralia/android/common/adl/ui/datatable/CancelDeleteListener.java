/*
 * Click handler for the delete confirmation dialog's "No" button. It cancels the dialog, so the
 * pending delete is not performed.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
	final DataTableActions actions;

	CancelDeleteListener(DataTableActions actions) {
        this.actions = actions;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
