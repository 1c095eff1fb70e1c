/*
 * Handles No on the overwrite prompt by cancelling the dialog, so nothing is published and the
 * existing config stays as it was.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class OverwriteCancelListener implements DialogInterface.OnClickListener {
	
	final ConfigActionHandler owner;
	
	OverwriteCancelListener(ConfigActionHandler owner) {
		this.owner = owner;
	}
    public void onClick (DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
