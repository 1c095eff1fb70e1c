/*
 * Handles the SSL error dialog being cancelled without a button, such as by the back key.
 */
package com.dalralia.android.common.adl.ui.web;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslDismissListener implements android.content.DialogInterface.OnCancelListener {
	
	final AdlWebViewClient owner;
	final SslErrorHandler sslHandler;
	
	SslDismissListener(
			AdlWebViewClient owner,
			SslErrorHandler sslHandler) {
		
		this.owner = owner;
		this.sslHandler = sslHandler;
	}
	
	@Override
	public void onCancel(
			DialogInterface dialog) {
		
		// Works the same as Cancel: the page with the failing certificate is not loaded.
		sslHandler.cancel();
	}
}
