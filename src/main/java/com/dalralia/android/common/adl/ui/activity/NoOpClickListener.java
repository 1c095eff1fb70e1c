/*
 * Dialog button handler that does nothing; the dialog's own dismissal still happens.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final AdlNavigator host;
	
	NoOpClickListener(AdlNavigator host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
