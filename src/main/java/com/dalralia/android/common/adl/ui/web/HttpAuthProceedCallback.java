/*
 * Hands the username and password typed into the AuthDialog that AdlWebViewClient opens to the
 * pending HTTP auth request.
 */
package com.dalralia.android.common.adl.ui.web;

import android.webkit.HttpAuthHandler;

class HttpAuthProceedCallback implements AuthSubmitCallback {
	
	final AdlWebViewClient owner;
	final HttpAuthHandler handler;
	
	HttpAuthProceedCallback(
			AdlWebViewClient owner,
			HttpAuthHandler handler) {
		
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void onSubmit(String host, String realm, String username, String password) {
		handler.proceed(username, password);
	}

}
