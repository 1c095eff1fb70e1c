package com.dalralia.android.common.adl.ui.oauth;

/**
 * Authorizes the request and returns the access token.
 * 
 * This activity runs OAuth authorization and returns the access token to the
 * caller if the authorization process completed.
 * 
 * Inputs:
 * <ul>
 * <li>oauthParams: (required) a JSON object of key/value pairs used to execute
 * the OAuth flow.
 * </ul>
 * 
 * Results:
 * <ul>
 * <li>1001: The authorization completed and a valid access token was
 * retrieved.
 * <li>RESULT_CANCELED: The user pressed the back button.
 * </ul>
 */
public class OAuthAccessTokenActivity extends OAuthActivity {
	@Override
	protected void runAuthorizedAction() {
		// Only the code 1001 reaches the caller; no data intent is attached.
		setResult(1001);
		finish();
	}
}
