package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class PublishConfirmListener implements DialogInterface.OnClickListener {
	
	final ConfigActionHandler owner;
	
	PublishConfirmListener(ConfigActionHandler owner) {
		this.owner = owner;
	}

    /**
     * Checked against the remote tree because publishing writes there. An existing name goes
     * through the overwrite dialog 1002 before any publish.
     */
    public void onClick(DialogInterface dialog, int which) {
        // If the config already exists, then it will need to be confirmed for overwriting.
        boolean exists = owner.getRemoteTree().findSpec(owner.configName) != null;
        if (exists) {
            owner.activity.showDialog(1002);
        } else {
            owner.publishConfig();
        }
    }
}
