/*
 * Handles Yes on the overwrite prompt: dismisses the dialog, then calls publishConfig on the
 * owner, which saves the config named by configName.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	
	final ConfigActionHandler owner;
	
	OverwriteConfirmListener(ConfigActionHandler owner) {
		this.owner = owner;
	}
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.publishConfig();
    }
}
