/*
 * Obtains, stores, refreshes and applies OAuth 2.0 access tokens for one configured service, using
 * the Google OAuth client's authorization-code flow. The constructor derives a per-user credential
 * key and builds the flow. The flow's data store, its credential-created listener and its refresh
 * listener all depend on that key and on the config's param prefix. A login screen opens
 * getAuthorizationUrl and then passes the returned code to exchangeCode. Later requests call
 * addAuthParams, which loads the credential, refreshes it when it is near expiry, and appends the
 * token plus any extra token-response fields that the listeners saved in the user profile.
 */
package com.dalralia.android.common.adl.ui.oauth;

import android.app.Activity;
import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;
import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.AuthorizationCodeRequestUrl;
import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.Credential.AccessMethod;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthClient {
	private static final String LOG_TAG = LogUtil.tagFor(OAuthClient.class);

	private static final HttpTransport httpTransport = new NetHttpTransport();
	private static final JsonFactory jsonFactory = new AndroidJsonFactory();

	/**
	 * Standard OAuth 2.0 token and error response field names; storeExtraParams saves every other
	 * field of a token response, so any field outside this set counts as a provider-specific extra
	 * param.
	 */
	private static final Set<String> reservedTokenKeys = new HashSet<String>();
	
	static {
		reservedTokenKeys.add("access_token");
		reservedTokenKeys.add("token_type");
		reservedTokenKeys.add("expires_in");
		reservedTokenKeys.add("refresh_token");
		reservedTokenKeys.add("scope");
		reservedTokenKeys.add("error");
		reservedTokenKeys.add("error_description");
		reservedTokenKeys.add("error_uri");
	}

	private AuthorizationCodeFlow flow;
	private String credentialKey;
	private OAuthConfig config;

	public OAuthClient(OAuthConfig config) throws ServiceException  {
		this.config = config;
		if (!this.config.getOauthVersion().equals("2.0"))
			throw new ServiceException("OAuth version " + this.config.getOauthVersion() + " is currently not supported.");
		// The credential store and the extra params share this key, built as account_app_mobile,
		// for example acct_app_m1; if the profile holds no mobile value, string concatenation puts
		// the text null in that slot.
		this.credentialKey = AdlApplication.getInstance().getConfig().getParam("fmaccount")
				+ "_" + AdlApplication.getInstance().getConfig().getParam("fmapp")
				+ "_" + AdlApplication.getInstance().getProfile().getString("mobile", null);
		// Built last because buildFlow reads config and registers listeners that call back into
		// this instance; an unknown access method or client auth method throws ServiceException
		// here.
		this.flow = buildFlow();
	}

	/**
	 * Package-private so both listeners can call it whenever the flow creates a credential or
	 * receives a token response. Each non-reserved field is saved as its toString text inside one
	 * JSON object, and that object is written under the same key every time.
	 */
	void storeExtraParams(TokenResponse tokenResponse) {
		try {
			JSONObject paramsJson = new JSONObject();
			for (Map.Entry<String, Object> entry : tokenResponse.entrySet()) {
				if (!reservedTokenKeys.contains(entry.getKey()))
					paramsJson.put(entry.getKey(), entry.getValue().toString());
			}
			// The key is the fixed prefix, then the config's param prefix, then the credential
			// key; loadExtraParams and clearExtraParams build their first key the same way.
			String key = "oauth-extra-param-" + this.config.getParamPrefix() + this.credentialKey;
			AdlApplication.getInstance().getProfile().putString(key, paramsJson.toString());
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// Loads the credential and determines if an access token is still available which is valid long enough.
	@SneakyThrows
	private String requireAccessToken() {
		String accessToken;
		accessToken = getAccessToken();
		if (accessToken != null) {
			// Expired here means the token is within getMinExpiresIn seconds of expiry; if
			// refreshAccessToken returns false, for instance after an invalid_grant error, the
			// token is dropped and the caller gets a 401.
			if (isAccessTokenExpired()) {
				if (!refreshAccessToken())
					accessToken = null;
				else
					accessToken = getAccessToken();
			}
			else
				accessToken = getAccessToken();
		}
		// HttpStatusException escapes through SneakyThrows even though the method declares no
		// checked exception.
		if (accessToken == null)
			throw new HttpStatusException(401, "Unauthorized");
		return accessToken;
	}

	/**
	 * Maps the setting header, form or query to the way the bearer token is attached to requests;
	 * the match is case-sensitive and any other value throws ServiceException.
	 */
	private AccessMethod buildAccessMethod() throws ServiceException {
		AccessMethod accessMethod;
		String accessMethodValue = this.config.getAccessMethod();
		if (accessMethodValue.equals("header")) {
			accessMethod = BearerToken.authorizationHeaderAccessMethod();
		}
		else if (accessMethodValue.equals("form")) {
			accessMethod = BearerToken.formEncodedBodyAccessMethod();
		}
		else if (accessMethodValue.equals("query")) {
			accessMethod = BearerToken.queryParameterAccessMethod();
		}
		else {
			throw new ServiceException("Invalid oauth-accessmethod value: " + accessMethodValue);
		}
		return accessMethod;
	}

	/**
	 * Chooses how the client id and secret reach the token endpoint: basic sends them as an HTTP
	 * Basic header, requestparams sends them as form parameters, and any other value throws
	 * ServiceException.
	 */
	private HttpExecuteInterceptor buildClientAuthentication() throws ServiceException {
		HttpExecuteInterceptor clientAuthentication;
		String clientAuthMethod = this.config.getClientAuthMethod();
		if (clientAuthMethod.equals("basic")) {
			clientAuthentication = new BasicAuthentication(this.config.getClientId(), this.config.getClientSecret());
		}
		else if (clientAuthMethod.equals("requestparams")) {
			clientAuthentication = new ClientParametersAuthentication(this.config.getClientId(), this.config.getClientSecret());
		}
		else {
			throw new ServiceException("Invalid oauth-accessmethod value: " + clientAuthMethod);
		}
		return clientAuthentication;
	}

	private AuthorizationCodeFlow buildFlow() throws ServiceException {
		AuthorizationCodeFlow.Builder builder = new AuthorizationCodeFlow.Builder(
			buildAccessMethod(),
			httpTransport,
			jsonFactory,
			new GenericUrl(this.config.getAccessTokenUrl()),
			buildClientAuthentication(),
			this.config.getClientId(),
			this.config.getAuthUrl());
		// Scopes are the space-separated oauth-scope value, split into a list.
		builder.setScopes(StringUtils.split(this.config.getScope(), ' '));
		try {
			// Credentials are cached under the param prefix plus oauthstore-, so configs with
			// different prefixes keep separate stores.
			String oauthCachePrefix = this.config.getParamPrefix() + "oauthstore-";
			builder.setDataStoreFactory(new CacheDataStoreFactory(oauthCachePrefix));
			// These listeners copy extra token-response fields into the profile when a credential
			// is first created and again on each later successful token response.
			builder.setCredentialCreatedListener(new OAuthCredentialCreatedListener(this));
			builder.addRefreshListener(new OAuthRefreshListener(this));
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		return builder.build();
	}

	// Returns an empty result if none are present yet.
	private Map<String, String> loadExtraParams() {
		Map<String, String> ret = new HashMap<String, String>();
		String key = "oauth-extra-param-" + this.config.getParamPrefix() + this.credentialKey;
		String paramsStr = AdlApplication.getInstance().getProfile().getString(key, null);
		if (paramsStr == null) {
			// Fall back to params stored under the key without the param prefix.
			key = "oauth-extra-param-" + this.credentialKey;
			paramsStr = AdlApplication.getInstance().getProfile().getString(key, null);
		}
		if (paramsStr != null) {
			try {
				JSONObject paramsJson = new JSONObject(paramsStr);
				for (Iterator<String> keysItr = paramsJson.keys(); keysItr.hasNext(); ) {
					String name = keysItr.next();
					// Every value comes back as a string, since storeExtraParams saved each one
					// with toString.
					ret.put(name, paramsJson.getString(name));
				}
			}
			catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return ret;
	}

	/**
	 * Called by clearCredential so that no extra params outlive the credential they came from; it
	 * clears both key forms that loadExtraParams reads.
	 */
	private void clearExtraParams() {
		String key = "oauth-extra-param-" + this.config.getParamPrefix() + this.credentialKey;
		AdlApplication.getInstance().getProfile().putString(key, null);
		// Also clear params stored under the key without the param prefix.
		key = "oauth-extra-param-" + this.credentialKey;
		AdlApplication.getInstance().getProfile().putString(key, null);
	}

	// ---- public methods -------------------------------------------------------------------------------------------------------------------------------

	public Intent createAccessTokenIntent(Activity activity) {
		// config.toString() yields the OAuthConfig.toJson text, whose keys the JSONObject
		// constructor of OAuthConfig reads back; forceLogin is true only in this intent.
		Intent intent = new Intent(activity, OAuthAccessTokenActivity.class);
		intent.putExtra("title", activity.getTitle());
		intent.putExtra("oauthParams", config.toString());
		intent.putExtra("forceLogin", true);
		return intent;
	}

	/**
	 * Packs the download options into extras for OAuthDownloadUrlActivity, renaming some of them
	 * on the way: attachmentId travels as sourceId, dataSet as preserve and redownloadMethod as
	 * redownloadMode.
	 */
	public Intent createDownloadUrlIntent(Activity activity, String url, String filename, String title, String description, boolean track, String mimeType, String attachmentId, int dataSet, boolean skipConfirmation, long modified, int redownloadMethod, long expectedSize) {
		Intent intent = new Intent(activity, OAuthDownloadUrlActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("oauthParams", config.toString());
		intent.putExtra("forceLogin", false);

		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("track", track);
		intent.putExtra("description", description);
		intent.putExtra("mimeType", mimeType);
		intent.putExtra("sourceId", attachmentId);
		intent.putExtra("preserve", dataSet);
		intent.putExtra("skipConfirm", skipConfirmation);
		intent.putExtra("modified", modified);
		intent.putExtra("redownloadMode", redownloadMethod);
		intent.putExtra("expectedSize", expectedSize);
		return intent;
	}

	/**
	 * Same shape as createDownloadUrlIntent, but it targets OAuthViewUrlActivity with forceLogin
	 * false and carries the viewing options as extras.
	 */
	public Intent createViewUrlIntent(Activity activity, String url, String title, boolean track, boolean enableSharing, boolean addUserParamsToUrl) {
		Intent intent = new Intent(activity, OAuthViewUrlActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("oauthParams", config.toString());
		intent.putExtra("forceLogin", false);

		intent.putExtra("url", url);
		intent.putExtra("track", track);
		intent.putExtra("enableSharing", enableSharing);
		intent.putExtra("addUserParamsToUrl", addUserParamsToUrl);
		return intent;
	}

	public OAuthConfig getConfig() {
		return config;
	}

	/**
	 * Builds the text from the provider's error response, either the error alone or error plus
	 * description, for example invalid_grant: Token expired; without parsed details it falls back
	 * to ErrorMessages.messageFor.
	 */
	public String describeError(TokenResponseException e) {
		String errorDesc;
		if (e.getDetails() != null) {
			errorDesc = e.getDetails().getError();
			String errorDescription = e.getDetails().getErrorDescription();
			if (errorDescription != null)
				errorDesc += ": " + errorDescription;
		}
		else {
			errorDesc = ErrorMessages.messageFor(e);
		}
		return errorDesc;
	}

	/**
	 * Called with the authorization code from the redirect; exceptions from the token request,
	 * including TokenResponseException, pass through SneakyThrows unchecked.
	 */
	@SneakyThrows
	public void exchangeCode(String code) {
		AuthorizationCodeTokenRequest tokenRequest;
		tokenRequest = this.flow.newTokenRequest(code);
		tokenRequest.setRedirectUri(this.config.getRedirectUri());
		// An empty scope sends no scope parameter at all, rather than an empty one.
		if (this.config.getScope() == null || this.config.getScope().equals(""))
			tokenRequest.setScopes(null);
		else
			tokenRequest.setScopes(StringUtils.split(this.config.getScope(), ' '));
		TokenResponse tokenResponse = tokenRequest.execute();
		// This will also store the credential and make sure listeners are called.
		Credential credential = this.flow.createAndStoreCredential(tokenResponse, this.credentialKey);
		// If the provider sent no expires_in, the credential has no expiry and neither
		// isAccessTokenExpired nor needsLogin would ever trigger; a positive default, say 3600,
		// gives it an expiry one hour from now.
		if (credential.getExpiresInSeconds() == null && this.config.getDefaultExpiresIn() > 0) {
			// Supply a default expires_in value and then make sure listeners are called (which store extra parms).
			credential.setExpiresInSeconds(this.config.getDefaultExpiresIn());
			// setExpiresInSeconds alone changes only the in-memory credential; calling each
			// refresh listener lets the listeners registered by the flow see the new expiry, and
			// OAuthRefreshListener stores the extra params again.
			for (CredentialRefreshListener listener : credential.getRefreshListeners())
				listener.onTokenResponse(credential, tokenResponse);
		}
	}

	/**
	 * Appends oauth-accesstoken and one oauth-extra-param-name entry per saved field; a saved
	 * field tenant, for example, becomes oauth-extra-param-tenant. Throws a 401
	 * HttpStatusException when no usable token exists.
	 */
	public void addAuthParams(List<NameValuePair> parms) {
		String token = requireAccessToken();
		parms.add(new BasicNameValuePair("oauth-accesstoken", token));
		Map<String, String> extraParams = loadExtraParams();
		for (Map.Entry<String, String> entry : extraParams.entrySet())
			parms.add(new BasicNameValuePair("oauth-extra-param-" + entry.getKey(), entry.getValue()));
	}

	public String getAuthorizationUrl() {
		// The URL carries the client id, the configured scopes and the redirect URI; exchangeCode
		// sends the same redirect URI along with the code.
		AuthorizationCodeRequestUrl urlBuilder = this.flow.newAuthorizationUrl();
		urlBuilder.setRedirectUri(this.config.getRedirectUri());
		return urlBuilder.build();
	}
	
	// Checks whether a stored access token is available.
	public boolean hasCredential() {
		return this.getAccessToken() != null;
	}
	
	// Loads the credential and returns the access token.
	// Returns null if not available.
	public String getAccessToken() {
		try {
			Credential credential = this.flow.loadCredential(this.credentialKey);
			return credential == null ? null : credential.getAccessToken();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Has the user not yet been logged in or do we have to login again since there is no refresh token and the access token is about to expire?
	public boolean needsLogin() {
		try {
			Credential credential = this.flow.loadCredential(this.credentialKey);
			// && binds tighter than ||, so the last clause applies only when there is no refresh
			// token: with getMinExpiresIn 60, a token that expires in 45 seconds and has no
			// refresh token needs login, while the same token with a refresh token does not.
			return credential == null || credential.getAccessToken() == null || credential.getRefreshToken() == null && credential.getExpiresInSeconds() != null && credential.getExpiresInSeconds() <= this.config.getMinExpiresIn();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Checks whether a stored credential has no refresh token.
	public boolean isRefreshTokenMissing() {
		try {
			Credential credential = this.flow.loadCredential(this.credentialKey);
			return credential != null && credential.getRefreshToken() == null;
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// Checks if a not-null access token is still valid or would expire in within OAuthConfig.getMinExpiresIn() seconds.
	public boolean isAccessTokenExpired() {
		try {
			Credential credential = this.flow.loadCredential(this.credentialKey);
			// A missing credential reports false; callers detect that case through getAccessToken
			// or hasCredential.
			if (credential == null)
				return false;
			if (credential.getAccessToken() == null)
				return true;
			Long expiresIn = credential.getExpiresInSeconds();
			// With the default minimum of 60 seconds, a token with 45 seconds left counts as
			// expired and one with 120 does not; a credential with no expiry never counts as
			// expired here.
			if (expiresIn == null || expiresIn > this.config.getMinExpiresIn())
				return false;
			return true;
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@SneakyThrows
	public boolean refreshAccessToken() {
		boolean refreshed = false;
		// An IOException from loading and a TokenResponseException from the refresh both escape
		// unchecked through SneakyThrows.
		Credential credential = this.flow.loadCredential(this.credentialKey);
		if (credential != null) {
			LogUtil.verbose(LOG_TAG, "Refreshing oauth access token.");
			TokenResponseException e = null;
			try {
				// Returns false rather than throwing when the credential has no refresh token.
				refreshed = credential.refreshToken();
			}
			catch (TokenResponseException te) {
				e = te;
			}
			// invalid_grant means the refresh token was rejected; it is swallowed so the method
			// returns false and requireAccessToken answers with a 401, while any other token error
			// is rethrown.
			if (e != null && e.getDetails() != null && e.getDetails().getError() != null && e.getDetails().getError().equals("invalid_grant")) {
				// this error is expected to occur.
				;
			}
			else if (e != null)
				throw e;
		}
		return refreshed;
	}

	public void clearCredential() {
		try {
			// Deletes the stored credential first and the extra params second; an IOException from
			// the store skips clearing the params.
			this.flow.getCredentialDataStore().delete(this.credentialKey);
			clearExtraParams();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
