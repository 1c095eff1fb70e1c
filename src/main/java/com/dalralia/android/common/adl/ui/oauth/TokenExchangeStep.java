/*
 * Exchanges the authorization code from the login redirect for an access token as a background
 * task. It then runs the host OAuthActivity's authorized action or shows an error page.
 */
package com.dalralia.android.common.adl.ui.oauth;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.google.api.client.auth.oauth2.TokenResponseException;

/**
 * Exchange the given authorization code for an access token.
 * 
 * This step is run after the login page redirects with an authorization code.
 */
class TokenExchangeStep extends BackgroundTask {

	private OAuthClient flow;
	private String code;

	public TokenExchangeStep(OAuthClient authFlow, String authorizationCode) {
		flow = authFlow;
		code = authorizationCode;
	}

	@Override
	public void doWork() {
		LogUtil.verbose(OAuthActivity.logTag, "Creating oauth access token.");
		flow.exchangeCode(code);
	}

	@Override
	public void onComplete(Activity host) {
		OAuthActivity activity = (OAuthActivity) host;
		if (getError() == null) {
			// Having no reported error is not enough: the flow must also hold a credential,
			// otherwise a generic internal error is shown.
			if (flow.hasCredential()) {
				activity.runAuthorizedAction();
			} else {
				LogUtil.error(OAuthActivity.logTag, "OAuth authorization library did not generate an access token but did not generate an error either.");
				activity.showError("Internal Error");
			}
		} else {
			// Token endpoint errors are described by the OAuth client; any other error uses the
			// general message lookup.
			if (getError() instanceof TokenResponseException) {
				activity.showError(flow.describeError((TokenResponseException) getError()));
			} else {
				activity.showError(ErrorMessages.messageFor(getError()));
			}
		}
	}
}
