/*
 * Dialog button handler that only dismisses the dialog; it does not use the stored delegate.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final ActivityDelegate host;
	
	DismissClickListener(ActivityDelegate host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
