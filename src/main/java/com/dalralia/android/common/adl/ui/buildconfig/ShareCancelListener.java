/*
 * Handles No on the share prompt by cancelling the dialog, so the config is not published.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class ShareCancelListener implements DialogInterface.OnClickListener {
	
	final ConfigActionHandler owner;

	ShareCancelListener(ConfigActionHandler owner) {
		this.owner = owner;
	}

    public void onClick (DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
