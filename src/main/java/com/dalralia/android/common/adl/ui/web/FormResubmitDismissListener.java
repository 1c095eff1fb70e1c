/*
 * Handles the form resubmission dialog being cancelled without a button, such as by the back key.
 */
package com.dalralia.android.common.adl.ui.web;

import android.content.DialogInterface;
import android.os.Message;

class FormResubmitDismissListener implements android.content.DialogInterface.OnCancelListener {
	
	final AdlWebViewClient owner;
	final Message message;
	
	FormResubmitDismissListener(
			AdlWebViewClient owner,
			Message message) {
		
		this.owner = owner;
		this.message = message;
	}
	
	@Override
	public void onCancel(
			DialogInterface dialog) {
		
		// Works the same as Cancel: it sends dontResend, so the form data is not posted again.
		message.sendToTarget();
	}
}
