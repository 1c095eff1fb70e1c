/*
 * Passes a cancel from the AuthDialog that AdlWebViewClient opens on to the pending HTTP auth
 * request, which then gets no credentials.
 */
package com.dalralia.android.common.adl.ui.web;

import android.webkit.HttpAuthHandler;

class HttpAuthCancelCallback implements AuthCancelCallback {
	
	final AdlWebViewClient owner;
	final HttpAuthHandler handler;
	
	HttpAuthCancelCallback(
			AdlWebViewClient owner,
			HttpAuthHandler handler) {
		
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void onCancelled() {
		handler.cancel();
	}

}
