/*
 * Passes each credential newly created by the authorization-code flow to
 * OAuthClient.storeExtraParams, so provider-specific token fields are saved in the profile right
 * after a code exchange.
 */
package com.dalralia.android.common.adl.ui.oauth;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow.CredentialCreatedListener;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;

class OAuthCredentialCreatedListener implements CredentialCreatedListener {

	final OAuthClient owner;

	OAuthCredentialCreatedListener(OAuthClient owner) {
		this.owner = owner;
	}

	@Override
	public void onCredentialCreated(Credential credential, TokenResponse tokenResponse) {
    	this.owner.storeExtraParams(tokenResponse);
	}

}
