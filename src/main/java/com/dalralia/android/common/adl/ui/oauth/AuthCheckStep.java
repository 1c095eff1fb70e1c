/*
 * Refreshes the stored OAuth access token as a background task, then steers the host OAuthActivity
 * based on the result. If a credential exists, it runs the authorized action. If the refresh
 * returns false, it shows the login page. Otherwise it shows the error page.
 */
package com.dalralia.android.common.adl.ui.oauth;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.google.api.client.auth.oauth2.TokenResponseException;

/**
 * Tries to refresh the access token with the stored refresh token.
 */
class AuthCheckStep extends BackgroundTask {

	private OAuthClient flow;
	private boolean hasToken;

	public AuthCheckStep(OAuthClient authFlow) {
		flow = authFlow;
	}

	@Override
	public void doWork() {
		// The result is kept in a field so that onComplete can read it after the work finishes.
		hasToken = flow.refreshAccessToken();
	}

	@Override
	public void onComplete(Activity host) {
		// The cast requires the host to be an OAuthActivity; any other activity throws
		// ClassCastException.
		OAuthActivity activity = (OAuthActivity) host;
		if (getError() == null) {
			if (hasToken) {
				if (flow.hasCredential()) {
					activity.runAuthorizedAction();
				} else {
					LogUtil.error(OAuthActivity.logTag, "OAuth authorization library did not generate an access token but did not generate an error either.");
					activity.showError("Internal Error");
				}
			} else {
				activity.showLoginScreen();
			}
		} else {
			if (getError() instanceof TokenResponseException) {
				activity.showError(flow.describeError((TokenResponseException) getError()));
			} else {
				activity.showError(ErrorMessages.messageFor(getError()));
			}
		}
	}
}
