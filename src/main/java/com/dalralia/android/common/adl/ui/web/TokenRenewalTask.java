package com.dalralia.android.common.adl.ui.web;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

/**
 * Renews an expired OAuth access token in the background, then loads the request; when no valid
 * token can be had, the credential is dropped and the request goes through authorization again.
 */
class TokenRenewalTask extends BackgroundTask {

	private final WebViewController controller;
	private final WebPageLoader request;
	private boolean tokenValid;

	TokenRenewalTask(WebViewController controller, WebPageLoader request) {
		this.controller = controller;
		this.request = request;
	}

	@Override
	public void doWork() {
		// Starts as valid, so a token that has not expired loads with no renewal.
		tokenValid = true;
		if (controller.getOAuthSession().isAccessTokenExpired()) {
			// False when the refresh fails, which makes onComplete authorize again.
			tokenValid = controller.getOAuthSession().refreshAccessToken();
		}
	}

	@Override
	public void onComplete(Activity activity) {
		// On an error only a toast is shown and the request is not loaded.
		if (getError() != null) {
			Toast.makeText(activity, ErrorMessages.messageFor(getError()), Toast.LENGTH_LONG).show();
		} else if (tokenValid) {
			request.load(controller, controller.webView);
		} else {
			// The credential is dropped before the request is processed again, so it goes through
			// authorization anew.
			controller.getOAuthSession().clearCredential();
			controller.processRequest(request, true, false);
		}
	}
}
