/*
 * Handles Cancel in the form resubmission dialog that AdlWebViewClient shows.
 */
package com.dalralia.android.common.adl.ui.web;

import android.content.DialogInterface;
import android.os.Message;

class FormResubmitCancelListener implements android.content.DialogInterface.OnClickListener {
	
	final AdlWebViewClient owner;
	final Message message;
	
	FormResubmitCancelListener(
			AdlWebViewClient owner,
			Message message) {
		
		this.owner = owner;
		this.message = message;
	}
	
	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		
		// Sends the dontResend message given at construction, so the form data is not posted
		// again.
		message.sendToTarget();
	}
}
