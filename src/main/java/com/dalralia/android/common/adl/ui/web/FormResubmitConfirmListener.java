/*
 * Handles Ok in the form resubmission dialog that AdlWebViewClient shows.
 */
package com.dalralia.android.common.adl.ui.web;

import android.content.DialogInterface;
import android.os.Message;

class FormResubmitConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	final AdlWebViewClient owner;
	final Message message;
	
	FormResubmitConfirmListener(
			AdlWebViewClient owner,
			Message message) {
	
		this.owner = owner;
		this.message = message;
	}
	
	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		
		// Sends the resend message given at construction, so the web view posts the form data
		// again.
		message.sendToTarget();
	}
}
