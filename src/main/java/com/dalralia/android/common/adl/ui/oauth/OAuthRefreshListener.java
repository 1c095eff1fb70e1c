/*
 * Saves extra token-response fields through OAuthClient.storeExtraParams after every successful
 * token response, including refreshes and the default-expiry pass in exchangeCode; error responses
 * are ignored, leaving the saved params as they were.
 */
package com.dalralia.android.common.adl.ui.oauth;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;

class OAuthRefreshListener implements CredentialRefreshListener {

	final OAuthClient owner;

	OAuthRefreshListener(OAuthClient owner) {
		this.owner = owner;
	}

	@Override
	public void onTokenResponse(Credential credential, TokenResponse tokenResponse) {
    	this.owner.storeExtraParams(tokenResponse);
	}

	@Override
	public void onTokenErrorResponse(Credential credential, TokenErrorResponse tokenErrorResponse) {
    	// do nothing
	}

}
