/*
 * Handles Cancel in the SSL certificate error dialog that AdlWebViewClient builds, refusing the
 * page whose certificate failed.
 */
package com.dalralia.android.common.adl.ui.web;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements android.content.DialogInterface.OnClickListener {
	
	final AdlWebViewClient owner;
	final SslErrorHandler sslHandler;
	
	SslCancelListener(
			AdlWebViewClient owner,
			SslErrorHandler sslHandler) {
		
		this.owner = owner;
		this.sslHandler = sslHandler;
	}
	
	@Override
	public void onClick(
			DialogInterface dialog,
			int which) {
		
		// Cancelling the handler stops the load, so the page is not shown.
		sslHandler.cancel();
	}
}
